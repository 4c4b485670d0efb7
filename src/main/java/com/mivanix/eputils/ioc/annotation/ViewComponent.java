package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 组件注解
 * **/

@Retention(RetentionPolicy.RUNTIME)  //注解会在class中存在，运行时可通过反射获取
@Target(ElementType.FIELD)      //注解应用到成员属性上面
public @interface ViewComponent {



    /** 组件id
     */
    int id() default 0;  //标识控件的  id  ，默认为0


    /** 标记是否是自适应自动加载控件
     */
    boolean isAutowire() default true;

    /** 当标识需要定义控间父间关系时  parentViewId 用于说明该组件的父组件
     */
    int parentViewId() default 0;
    /** 当加载控件时不带id时，name 标识控件的名称，默认值为空
     */
    String name() default "";


    /** 记录所加载的组件是否作为点击事件的事件资源，默认false
     */
    boolean clickEventSource() default false;

    /** 定义键盘出现隐藏模式 0 :open ;1 :close
     *  组件的默认键盘出现隐藏状态 ,默认状态下为 KEEP 不作任何操作,属于枚举 可分三种状态 OPEN ，CLOSE， KEEP
     */
    enum KeyboardState{OPEN ,CLOSE ,KEEP}

    /**
     * KEEP means the component's keyboard state is left untouched.
     */
    KeyboardState defaultKeyboardState() default KeyboardState.KEEP;


    /** 组件的显示隐藏操作
     *  默认状态下为 KEEP 不作任何操作,属于枚举 可分 VISIBLE，GONE，INVISIBLE，KEEP 四种状态
     */

    enum VisibilityState{VISIBLE ,GONE,INVISIBLE,KEEP}

    /**
     * KEEP means the component's visibility is left untouched.
     */
    VisibilityState defaultVisibility() default VisibilityState.KEEP;


    /** 文本组件的默认文本内容 字符串类型
     */
    String defaultTextValue() default  "\\@";

    /** 文本组件的默认文本内容类型(当值resID为非零有效值得时候优先用strings.xml中资源文件)  RESID类型
     */
    int defaultTextValueResId() default 0;

    /** 文本（text）和图像（Image）控件指定的背景图片资源ID
     */
    int backgroundResource() default 0;

    /** 文本控件（text）图像（Image）资源ID
     */
    int imageResource() default 0;

    /** 文本（TextView）控件指定的背景颜色资源 ID
     */
    int backgroundColorResId() default 0;

    /** 文本（text）控件指定 (没有或默认 -1) 的背景颜色
     */
    int backgroundColor() default -1;




}
