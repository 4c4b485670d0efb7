package com.mivanix.eputils.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 控件Activity标识
 * **/
@Inherited //继承
@Retention(RetentionPolicy.RUNTIME)  //注解会在class中存在，运行时可通过反射获取
@Target(ElementType.TYPE)   //注解应用到类的上面
public @interface ViewContainer {

    /** ioc容器是否加载模式，默认true
     * **/
    boolean useIoc() default true;

     /** 是否使用分段加载模式，默认false
     */
    boolean useDelayModel() default false;

    /** 是否使用初始化对话框，默认false
     */
    boolean useInitingDialog() default false;

    /** 段加载间隔时间 默认值 80毫秒
     */
    long delayTime() default 80l;

}
