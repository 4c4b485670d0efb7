/*
 * Looks up view ids by name and assigns views to fields through reflection. A singleton built from
 * the first Context reads every static field of the app's generated R$id class into a name-to-id
 * map. autowireView scans the View-typed fields declared by a container, resolves each field from
 * its annotation or its name, and finds the view in an Activity or View. It assigns the view to
 * the field, then applies annotation defaults for the click listener, text, visibility, keyboard
 * focus, image and background.
 */
package com.mivanix.eputils.ioc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ioc.annotation.AnnotationManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.util.ConfigUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * ioc 组件加载管理
 */
public class IocManager {
    /**
     * Created lazily on the first getInstance call; contexts passed later do not change the
     * package whose ids are loaded.
     */
    private static IocManager Instance;
    /** 设置数据方法 */
    public static final int   MESSAGE_TYPE_SETDATA = -10000;
    /**
     * Maps R.id field names such as txt_testName to their int ids; stays null when no R$id class
     * could be loaded.
     */
    private Map<String, Integer> idMap;

    private IocManager(Context context) {

        String packageName = ConfigUtils.getPackageName(context);
        Class<?> r_ids = null;
        try {
            // R$id is the binary name of the nested class R.id, which Class.forName requires.
            r_ids = Class.forName(packageName + ".R$id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // If the package's R class is missing, the IOC_PACKAGENAME meta-data entry can name
        // another package whose R$id to use.
        if (r_ids == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                String ioc_packagename = appInfo.metaData != null ? appInfo.metaData.getString("IOC_PACKAGENAME") : null;
                if (ioc_packagename != null) {
                    r_ids = Class.forName(ioc_packagename + ".R$id");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (r_ids != null) {
            Field[] r_fields = r_ids.getDeclaredFields();
            this.idMap = new HashMap<String, Integer>();
            if (r_fields != null) {
                for (int i = 0; i < r_fields.length; i++) {
                    Field f = r_fields[i];
                    String name = f.getName();
                    try {
                        // The fields are static, so getInt ignores its object argument; a field
                        // that cannot be read is logged and left out of the map.
                        this.idMap.put(name, f.getInt(name));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static IocManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new IocManager(context);
        }
        return Instance;
    }

    /**
     * The id map always comes from the singleton, not from this instance. container supplies the
     * fields, viewFinder (an Activity or a View) supplies findViewById, and listener receives
     * clicks.
     */
    public void autowireView(Context context, Object container, Object viewFinder, Object listener) {
        IocManager manager = IocManager.getInstance(context);
        Map<String, Integer> idMap = manager.getIdMap();

        // With no id map, nothing is injected, even fields that carry an explicit id.
        if (idMap != null && !idMap.isEmpty()) {
            // 通过反射获得类对象的所有成员属性
            java.lang.reflect.Field[] fields = container.getClass().getDeclaredFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    java.lang.reflect.Field f = fields[i];

                    Class<?> clazz = f.getType();
                    // 循环上溯父类
                    while (!clazz.equals(View.class) && !clazz.equals(Object.class)) {
                        if (!clazz.isInterface() && clazz.getSuperclass() != null) {
                            clazz = clazz.getSuperclass();
                        } else {
                            break;
                        }
                    }
                    // 判断是否属于view类型的属性
                    if (clazz.equals(View.class)) {
                        // 获得view的名称
                        String name = f.getName();
                        // 获得组件注解信息
                        int id = 0;
                        boolean clickEventSource = false;
                        String defaultTextValue = null;
                        int defaultTextValueResId = 0;
                        // 默认显示控制
                        ViewComponent.VisibilityState defaultVisibility = ViewComponent.VisibilityState.KEEP;
                        // 默认键盘控制
                        ViewComponent.KeyboardState defaultKeyboardState = ViewComponent.KeyboardState.KEEP;
                        int parentViewId = 0;

                        int imageResource = 0;

                        int backgroundResource = 0;
                        // -1 marks that no background color was given.
                        int backgroundColor = -1;
                        int backgroundColorResId = 0;

                        try {
                            Map<String, Object> annoMap = AnnotationManager.loadViewComponentAnnotationVlaue(f);
                            if (annoMap != null) {
                                // 判断是否需要自动注入组件
                                if (annoMap.containsKey("isAutowire") && !(Boolean) annoMap.get("isAutowire")) {
                                    continue;
                                }
                                // R.id命名 例：txt_testName
                                if (annoMap.containsKey("name") && !TextUtils.isEmpty((String) annoMap.get("name"))) {
                                    // An empty annotation name keeps the field name as the lookup
                                    // key.
                                    name = (String) annoMap.get("name");
                                }
                                if (annoMap.containsKey("id")) {
                                    id = (Integer) annoMap.get("id");
                                }
                                if (annoMap.containsKey("clickEventSource")) {
                                    clickEventSource = (Boolean) annoMap.get("clickEventSource");
                                }
                                if (annoMap.containsKey("defaultTextValue")) {
                                    defaultTextValue = (String) annoMap.get("defaultTextValue");
                                }
                                if (annoMap.containsKey("defaultTextValueResId")) {
                                    defaultTextValueResId = (Integer) annoMap.get("defaultTextValueResId");
                                }
                                if (annoMap.containsKey("defaultVisibility")) {
                                    defaultVisibility = (ViewComponent.VisibilityState) annoMap.get("defaultVisibility");
                                }
                                if (annoMap.containsKey("defaultKeyboardState")) {
                                    defaultKeyboardState = (ViewComponent.KeyboardState) annoMap.get("defaultKeyboardState");
                                }
                                if (annoMap.containsKey("parentViewId")) {
                                    parentViewId = (Integer) annoMap.get("parentViewId");
                                }
                                if (annoMap.containsKey("imageResource")) {
                                    imageResource = (Integer) annoMap.get("imageResource");
                                }
                                if (annoMap.containsKey("backgroundResource")) {
                                    backgroundResource = (Integer) annoMap.get("backgroundResource");
                                }
                                if (annoMap.containsKey("backgroundColor")) {
                                    backgroundColor = (Integer) annoMap.get("backgroundColor");
                                }
                                if (annoMap.containsKey("backgroundColorResId")) {
                                    backgroundColorResId = (Integer) annoMap.get("backgroundColorResId");
                                }
                            }
                        } catch (Exception e1) {
                            // Values read before the failing cast are kept; the rest keep their
                            // defaults.
                            e1.printStackTrace();
                        }
                        // 注入组件
                        f.setAccessible(true);
                        // id优先,如果没有指定id并且也没有根据名称找到则跳过注入任务
                        if (!(id > 0 || idMap.containsKey(name))) {
                            continue;
                        }
                        View parentView = null;
                        View v = null;
                        if (viewFinder instanceof Activity) {
                            // When no view is found for parentViewId, the whole activity is
                            // searched instead.
                            parentView = ((Activity) viewFinder).findViewById(parentViewId);
                            if (parentView == null) {
                                if (id > 0) {
                                    v = ((Activity) viewFinder).findViewById(id);
                                }
                                if (v == null && idMap.containsKey(name)) {
                                    // If an explicit id finds no view, the name-based id is tried
                                    // when the name is in idMap; otherwise the field is skipped.
                                    v = ((Activity) viewFinder).findViewById(idMap.get(name));
                                }
                            } else {
                                if (id > 0) {
                                    v = parentView.findViewById(id);
                                }
                                if (v == null && idMap.containsKey(name)) {
                                    v = parentView.findViewById(idMap.get(name));
                                }
                            }
                        } else if (viewFinder instanceof View) {
                            parentView = ((View) viewFinder).findViewById(parentViewId);

                            // For a View finder the search is scoped to the parent view when one
                            // is found, otherwise to the finder itself.
                            View temp = (View) viewFinder;
                            if (parentView != null) {
                                temp = parentView;
                            }
                            if (id > 0) {
                                v = temp.findViewById(id);
                            }
                            if (v == null && idMap.containsKey(name)) {
                                v = temp.findViewById(idMap.get(name));
                            }
                        }
                        // A field with no matching view keeps its old value and gets none of the
                        // defaults below.
                        if (v == null) {
                            continue;
                        }
                        // 注入组件
                        try {
                            f.set(container, v);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // 绑定点击事件
                        if (clickEventSource) {
                            if (listener != null) {
                                try {
                                    // clazz is View.class here, so setOnClickListener is looked up
                                    // on View and invoked on the found view.
                                    Method mt = clazz.getMethod("setOnClickListener", View.OnClickListener.class);
                                    if (mt != null) {
                                        mt.invoke(v, listener);
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // textView组件
                        try {
                            if (v instanceof TextView) {
                                // The two-character string backslash-at is skipped as a text
                                // value. When both text and a resource id are given, the resource
                                // text is set second and wins.
                                if (defaultTextValue != null && !defaultTextValue.equals("\\@")) {
                                    ((TextView) v).setText(defaultTextValue);
                                }
                                if (defaultTextValueResId != 0) {
                                    ((TextView) v).setText(defaultTextValueResId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 默认显示控制，KEEP时不改变
                        switch (defaultVisibility) {
                            case VISIBLE:
                                v.setVisibility(View.VISIBLE);
                                break;
                            case GONE:
                                v.setVisibility(View.GONE);
                                break;
                            case INVISIBLE:
                                v.setVisibility(View.INVISIBLE);
                                break;
                        }
                        // 键盘控制
                        try {
                            if (v instanceof EditText) {
                                // CLOSE only moves focus when a parent view was found; without one
                                // it changes nothing.
                                switch (defaultKeyboardState) {
                                    case OPEN:
                                        // 输入框开启键盘弹出
                                        v.setFocusable(true);
                                        v.setFocusableInTouchMode(true);
                                        // 默认获得焦点
                                        v.requestFocus();
                                        break;
                                    case CLOSE:
                                        // 由父容器获得焦点，输入框不获得焦点
                                        if (parentView != null) {
                                            parentView.setFocusable(true);
                                            parentView.setFocusableInTouchMode(true);
                                        }
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (v instanceof ImageView) {
                                if (imageResource != 0) {
                                    ((ImageView) v).setImageResource(imageResource);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only one background source is applied, in order: drawable resource, then
                        // literal color, then color resource.
                        if (backgroundResource != 0) {
                            v.setBackgroundResource(backgroundResource);
                        } else if (backgroundColor != -1) {
                            v.setBackgroundColor(backgroundColor);
                        } else if (backgroundColorResId != 0) {
                            v.setBackgroundColor(context.getResources().getColor(backgroundColorResId));
                        }
                    }
                }
            }
        }
    }

    protected static Dialog createInitingDialog(Context context) {
        // Shows an indeterminate dialog with an empty title that the user cannot cancel.
        return ProgressDialog.show(context, "", "请稍候...", true, false);
    }

    /**
     * Returns null when the constructor found no R$id class.
     */
    public Map<String, Integer> getIdMap() {
        return idMap;
    }
}
