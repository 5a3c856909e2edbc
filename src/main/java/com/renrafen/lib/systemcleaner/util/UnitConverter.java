/*
 * Converts sizes between bytes and the units given by their byte counts 1024, 1048576 and
 * 1073741824; any other unit value is treated as bytes.
 */
package com.renrafen.lib.systemcleaner.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;

/**
 * 输出内存信息的单位换算
 */
public class UnitConverter {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeType {
    }

    /**
     * 把内存值换算成1024/1048576/1073741824形式的数据
     * @param size 内存
     * @param sizeType
     * @return 换算后的值
     */
    public static long convert(long size ,@SizeType int sizeType, @SizeType int toType) {
        // A non-positive size gives 0, and the result is truncated toward zero. Example: 1536 from
        // 1024 to 1048576 uses factor 1/1024, giving 1.5 and then 1.
        size = size > 0 ? (long)(size * factor(sizeType, toType)) : 0;
        return size;
    }

    public static String convertToString(long size ,@SizeType int sizeType, @SizeType int toType) {
        // The "#.0" pattern forces one decimal but no leading digit, so 0.5 prints as ".5". Only
        // exactly zero prints as "0".
        return size != 0 ? new DecimalFormat("#.0").format(factor(sizeType, toType) * size) : "0";
    }

    /**
     * B、K、M、G四个单位的换算
     *
     * @param from 原单位
     * @param to 目标单位
     * @return 换算系数
     */
    private static final double factor(@SizeType int from, @SizeType int to) {
        // Multiplying by the source unit gives bytes, and dividing by the target unit gives the
        // result; for example, from 1073741824 to 1024 the factor is 1048576.
        double factor = 1.0d;
        switch (from) {
            case 1024:
                factor *= 1024.0d;
                break;
            case 1048576:
                factor *= 1048576.0d;
                break;
            case 1073741824:
                factor *= 1073741824.0d;
                break;
            default:
                break;
        }
        switch (to) {
            case 1024:
                factor /= 1024.0d;
                break;
            case 1048576:
                factor /= 1048576.0d;
                break;
            case 1073741824:
                factor /= 1073741824.0d;
                break;
            default:
                break;
        }
        return factor;
    }
}
