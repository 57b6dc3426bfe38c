/*
 * Returns the PositionData at an index, or, for an index outside the list, builds one by shifting
 * the nearest end item sideways by whole multiples of that item's width while keeping its vertical
 * bounds. The list must hold at least one item: an empty list makes both fallback branches call
 * get with an invalid index, which throws for any index.
 */
package com.qb.mon.magicindicator;

import android.annotation.TargetApi;
import android.os.Build;

import com.qb.mon.PositionData;

import java.util.List;

/**
 * 位置数据处理类
 * */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PositionDataUtil {
    /**
     * 防止越界的获取PositionData：index越界时，以第一个或最后一个数据项为模板推算出假数据。
     */
    public static PositionData getSafePositionData(List<PositionData> dataList, int index) {
        // 如果index在dataList的索引范围内,则返回index位置处的PositionData
        if (index >= 0 && index <= dataList.size() - 1) {
            return dataList.get(index);
        }
        // 创建出来一个PositionData对象
        PositionData result = new PositionData();

        int extendSize; // 相对模板数据需要平移的宽度倍数
        int templateIndex; // 模板数据在dataList中的下标
        PositionData templateData; // 用于推算的模板数据

        if (index < 0) {
            templateIndex = 0; // 如果index<0, 取第一个数据项作为模板
            templateData = dataList.get(templateIndex);
            // The offset is negative here, so the result lies left of the first item; for example
            // index -2 with a first item of left 100 and width 50 gives left 100 + 50 * -2 = 0.
            extendSize = index;
        } else {
            // 目前越界只有这两个原因，上面的index<0,这里就是index>=dataList.size()
            templateIndex = dataList.size() - 1;
            templateData = dataList.get(templateIndex); // 取最后一个数据项作为模板数据
            // For size 3 and index 4, extendSize is 4 - 3 + 1 = 2; a last item with left 200 and
            // width 50 gives left 300.
            extendSize = index - dataList.size() + 1;
        }

        // 左右坐标按模板宽度的extendSize倍平移，上下坐标与模板相同
        result.mLeft = templateData.mLeft + templateData.width() * extendSize;
        result.mTop = templateData.mTop;
        result.mRight = templateData.mRight + templateData.width() * extendSize;
        result.mBottom = templateData.mBottom;
        // The content bounds also move by the outer width, not by the content width, so the
        // content keeps its place inside the shifted item.
        result.mContentLeft = templateData.mContentLeft + templateData.width() * extendSize;
        result.mContentTop = templateData.mContentTop;
        result.mContentRight = templateData.mContentRight + templateData.width() * extendSize;
        result.mContentBottom = templateData.mContentBottom;
        return result;
    }
}
