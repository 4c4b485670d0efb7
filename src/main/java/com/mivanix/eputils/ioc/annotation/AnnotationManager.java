/*
 * Reads annotation values from fields and classes by reflection and returns them as maps keyed by
 * element name, or null when the annotation is absent. There are three static readers. One copies
 * each ViewComponent element by hand, one walks the declared methods of any annotation type, and
 * one copies the four ViewContainer class settings. They keep no state, so they can be called in
 * any order.
 */
package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**  注解管理器
 */
public class AnnotationManager {


    /** 加载ViewComponet的注解环境
     */
    public  static  Map<String, Object> loadViewComponentAnnotationVlaue(Field field) throws Exception {

        // The annotation is found only because ViewComponent is retained at runtime; a field
        // without it gives null.
        ViewComponent vcc = field.getAnnotation(ViewComponent.class);

        if(vcc==null){
            return  null;
        }else {
            // The keys are the element names, so this map holds the same thirteen keys that
            // loadAnnotationVlaue would produce for the same field; primitives are boxed and enum
            // elements stay enum constants.
            Map<String,Object> m_vccMap= new HashMap<String,Object>();
            m_vccMap.put("id",vcc.id());
            m_vccMap.put("defaultKeyboardState",vcc.defaultKeyboardState());
            m_vccMap.put("clickEventSource",vcc.clickEventSource());
            m_vccMap.put("backgroundResource",vcc.backgroundResource());
            m_vccMap.put("defaultTextValueResId",vcc.defaultTextValueResId());
            m_vccMap.put("isAutowire",vcc.isAutowire());
            m_vccMap.put("backgroundColorResId",vcc.backgroundColorResId());
            m_vccMap.put("backgroundColor",vcc.backgroundColor());
            m_vccMap.put("defaultTextValue",vcc.defaultTextValue());
            m_vccMap.put("name",vcc.name());
            m_vccMap.put("imageResource",vcc.imageResource());
            m_vccMap.put("parentViewId",vcc.parentViewId());
            m_vccMap.put("defaultVisibility",vcc.defaultVisibility());
            return  m_vccMap;
        }


    }

    /** 加载指定注解给属性值
     * @param ann 注解
     */
    public  static  Map<String, Object> loadAnnotationVlaue(Class ann, Field field) throws Exception {

        // Only annotations retained at runtime are visible here; anything else gives a null
        // result.
        Annotation cc = field.getAnnotation(ann);

        if(cc==null){
            return  null;
        }else {
            /** 分解方法给对应值
             * **/

            Map<String,Object> m_vccMap= new HashMap<String,Object>();
            // The declared methods of an annotation type are exactly its elements, so each key is
            // an element name; their order is undefined, which a HashMap ignores.
            Method[] tempMs=cc.annotationType().getDeclaredMethods();

            for( Method tempM :tempMs){
                // Invoking an element on the annotation instance returns the value set at the use
                // site, or the declared default; primitives come back boxed.
                Object value= tempM.invoke(cc);
                m_vccMap.put(tempM.getName(),value);
            }



            return  m_vccMap;
        }


    }





    /** 加载 ViewContainer 注解
     */
    public   static  Map<String, Object> loadViewContainerAnnotationValue(Object object) throws Exception {
        // ViewContainer is @Inherited, so Class.getAnnotation also finds it on a superclass; null
        // means neither the class nor any ancestor carries it.
        Map<String, Object>  m_ViewContainerMap=null;
        /** 控制器注解分析加载
         * **/
        ViewContainer vcc =object.getClass().getAnnotation(ViewContainer.class);

        if(vcc==null){
            return  null;
        }else {
            m_ViewContainerMap = new HashMap<String, Object>();
            /** 加载 Ioc 性质
             * **/
            m_ViewContainerMap.put("useIoc",vcc.useIoc());
            m_ViewContainerMap.put("useDelayModel",vcc.useDelayModel());
            m_ViewContainerMap.put("useInitingDialog",vcc.useInitingDialog());
            // delayTime is a long and is stored as a Long, 80 when not set.
            m_ViewContainerMap.put("delayTime",vcc.delayTime());

            return  m_ViewContainerMap;
        }


    }
}
