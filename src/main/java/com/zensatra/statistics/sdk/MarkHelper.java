package com.zensatra.statistics.sdk;

import com.zensatra.sdk.core.JZYXSDK;
import com.zensatra.sdk.service.JZService;
import com.zensatra.sdk.utils.Util;
import com.zensatra.statistics.bean.JZBaseEntity;

import java.util.LinkedList;

/**
 * 广告统计记录队列（JZBaseEntity），与 SDK 埋点队列 com.zensatra.sdk.lib.MarkHelper 分开存放，
 * 上报走同一条路径 JZService.sdkMark。
 */
public class MarkHelper {

    protected static volatile MarkHelper markHelper;
    private final LinkedList<JZBaseEntity> markList;

    public MarkHelper() {
        this.markList = new LinkedList<>();
    }

    public static MarkHelper getInstance() {
        if (markHelper == null) {
            synchronized (MarkHelper.class) {
                if (markHelper == null) {
                    markHelper = new MarkHelper();
                }
            }
        }
        return markHelper;
    }

    public synchronized boolean QueueEmpty() {
        return markList.isEmpty();
    }

    public synchronized int QueueLength() {
        return markList.size();
    }

    public synchronized void clear() {
        markList.clear();
    }

    /**
     * 入队后即上报队列中的全部记录
     */
    public void enQueue(JZBaseEntity entity) {
        synchronized (this) {
            markList.addLast(entity);
        }
        flush();
    }

    public synchronized JZBaseEntity QueuePeek() {
        return markList.getFirst();
    }

    public synchronized JZBaseEntity deQueue() {
        if (!markList.isEmpty()) {
            return markList.removeFirst();
        }
        return null;
    }

    /**
     * SDK 尚无 context 时（其 http 客户端需要），记录留在队列里，下次入队时再发
     */
    public void flush() {
        if (JZYXSDK.getInstance().context == null) {
            return;
        }
        JZService service = new JZService();
        JZBaseEntity entity;
        while ((entity = deQueue()) != null) {
            try {
                service.sdkMark(entity.toMap());
            } catch (RuntimeException e) {
                Util.logE("statistics mark send fail: " + e.getMessage());
            }
        }
    }
}
