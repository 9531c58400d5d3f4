/*
 * Looks up the app's resource ids by name at run time. Each typed getter passes a fixed resource
 * type to one shared lookup, which queries Resources and logs a miss. The two styleable getters
 * instead read static fields of the package's R$styleable class by reflection, and return a
 * fallback instead of throwing.
 */
package com.zalvarex.myapplication.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public final class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getResourcesId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourcesId(context, "id", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourcesId(context, "drawable", name);
    }

    public static int getColorId(Context context, String name) {
        return getResourcesId(context, "color", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourcesId(context, "string", name);
    }

    public static int getAnimId(Context context, String name) {
        return getResourcesId(context, "anim", name);
    }

    public static int getAttrId(Context context, String name) {
        return getResourcesId(context, "attr", name);
    }

    public static int getStyleId(Context context, String name) {
        return getResourcesId(context, "style", name);
    }

    /**
     * styleable 类型数据为数组，即才有int[]、Integer[]
     *
     * @param context 上下文
     * @param name    属性名称
     * @return 返回styleable文件的attr数组 否则返回大小为0的空数组
     */
    public static int[] getStyleableId(Context context, String name) {
        try {
            // The class name comes from the context's package name, so for name "Foo" the field
            // read is <package>.R$styleable.Foo; getField finds only public fields.
            Field field = Class.forName(context.getPackageName() + ".R$styleable").getField(name);
            // A static field needs no instance, hence null; a field that is not an int[] throws
            // here and lands in the catch.
            return (int[]) field.get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ResourcesUtil", "资源文件读取不到！尝试通过R：" + context.getPackageName() + ".R$styleable");
        }
        return new int[0];
    }

    /**
     * styleableField 类型数据为 数组子项位置，即才有int、Integer
     *
     * @param context 上下文
     * @param name    属性名称
     * @return 返回styleableField 数值 否则 -1。
     */
    public static int getStyleableFieldId(Context context, String name) {
        try {
            Field field = Class.forName(context.getPackageName() + ".R$styleable").getField(name);
            // Unboxes a single int, such as one attribute's index within its array; an array field
            // fails the cast and yields -1.
            return (Integer) field.get(null);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("ResourcesUtil", "资源文件读取不到！：" + context.getPackageName() + ".R$styleable");
        }
        return -1;
    }

    /**
     * @param context 上下文
     * @param type    类型
     * @param name    属性名称
     * @return 资源 id，找不到时为 0
     */
    private static int getResourcesId(Context context, String type, String name) {
        // getIdentifier matches type and name within the context's package and returns 0 when
        // nothing matches, which callers receive unchanged.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Log.e("ResourcesUtil", "资源文件读取不到！：" + name);
        }
        return id;
    }
}
