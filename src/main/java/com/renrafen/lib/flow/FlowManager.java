/*
 * Declares the abstract API of a message flow engine and supplies its singleton. getInstance loads
 * an implementation class by name through reflection and returns that same instance on later
 * calls. Callers register channels, a config, process callbacks and a HistoryCompat, then call
 * tryCheck, which runs the get step before the show step for the given channels. Messages are
 * pulled one at a time with getNextMessage, and history and deletion are keyed by the message's
 * int id.
 */
package com.renrafen.lib.flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.renrafen.lib.flow.callback.IFlowCallback;
import com.renrafen.lib.flow.channel.IFlowChannel;
import com.renrafen.lib.flow.config.FlowConfig;
import com.renrafen.lib.flow.mesage.FlowMessage;

import java.util.List;

@Keep
public abstract class FlowManager {
    private static volatile FlowManager sFlowManager = null;

    /**
     * Double-checked locking on the volatile field. If loading fails, sFlowManager stays null, so
     * every later call retries init and then throws.
     */
    public static FlowManager getInstance(){
        if(sFlowManager == null){
            synchronized (FlowManager.class) {
                if (sFlowManager == null) {
                    init();
                }
            }
        }

        // Reached when the implementation class could not be found, accessed or instantiated,
        // since init only prints those exceptions.
        if(sFlowManager == null) throw new NullPointerException("没有引入 lib_push_core 包");
        return sFlowManager;
    }

    private static void init() {

        // The implementation is found by name: com.renrafen.lib.flow.FlowManager becomes
        // com.renrafen.lib.flow.impl.FlowManagerImpl, which needs a public no-argument constructor.
        String className = FlowManager.class.getName().replace("FlowManager", "impl.FlowManagerImpl");
        try {
            Class<?> cls = FlowManager.class.getClassLoader().loadClass(className);
            Object obj = cls.newInstance();
            // A class that is not a FlowManager subclass makes this cast throw ClassCastException,
            // which none of the catches below handle.
            sFlowManager = (FlowManager) obj;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始流程
     */
    @Deprecated
    public final void start(Context context) {
        tryCheck(context);
    }

    /**
     * 触发主动检测
     *
     * @param channel 主动触发推送
     */
    public final void tryCheck(Context context, String... channel) {
        // A call with no channel arguments passes an empty array, not null, so start takes the
        // else branch. The first branch runs only for an explicit null, and even then the
        // implementations receive an empty array. In both branches, get runs before show.
        if (channel == null) {
            tryCheckGet(context);
            tryCheckShow(context);
        } else {
            tryCheckGet(context, channel);
            tryCheckShow(context, channel);
        }
    }

    public abstract void init(Context context);

    /**
     * 批量获取消息
     *
     * @param channel 只触发指定的渠道的消息 null :触发全部渠道
     */
    public abstract void tryCheckGet(Context context, String... channel);

    /**
     * 触发显示
     *
     * @param channel 只触发指定的渠道的消息
     */
    public abstract void tryCheckShow(Context context, String... channel);

    /**
     * 添加新的流通道
     */
    public abstract FlowManager addFlowChannel(IFlowChannel flowChannel);

    public abstract IFlowChannel getFlowChannel(String flowChanneltype);

    /**
     * 删除当前的流通道
     */
    public abstract FlowManager removeChannel(IFlowChannel flowChannel);

    /**
     * 获取下个有效消息实体，没有返回null
     *
     * @param source   触发方的标识符
     * @return flow message
     */
    public abstract FlowMessage getNextMessage(Context context, String source);

    /**
     * 设置流配置接口实体
     */
    public abstract FlowManager setFlowConfig(FlowConfig flowConfig);

    public abstract FlowConfig getFlowConfig();

    public abstract boolean deleteMessage(Context context, int id);

    /**
     * Deletes by the message's id, so a null message throws NullPointerException.
     */
    public boolean deleteMessage(Context context,FlowMessage message){
        return deleteMessage(context,message.getId());
    }

    public abstract boolean addMessage(Context context, FlowMessage flowMessage);

    public abstract FlowManager addProcessCallback(IFlowCallback flowCallBack);

    public abstract FlowManager removeProcessCallback(IFlowCallback flowCallBack);

    public abstract List<IFlowCallback> getProcessCallback();

    /**
     * 判断流实体是否在历史记录列表中
     *
     * @param id     流实体的id
     */
    public abstract boolean inHistory(Context context,int id);
    public abstract boolean addHistory(Context context,int id);
    public abstract boolean addHistory(Context context,FlowMessage flowMessage);
    public abstract FlowManager setHistoryCompat(HistoryCompat compat);

    public static abstract class HistoryCompat{

        public abstract List<Integer> getHistory();

        /**
         * Compatibility stays enabled until finishCompat has been called on the same preferences
         * file.
         */
        public final boolean needCompat(Context context){
            SharedPreferences sp = context.getSharedPreferences("push_compat_history", Context.MODE_PRIVATE);
            return sp.getBoolean("COMPAT",true);
        }

        @SuppressLint("ApplySharedPref")
        public final void finishCompat(Context context){
            SharedPreferences sp = context.getSharedPreferences("push_compat_history", Context.MODE_PRIVATE);
            // commit() writes synchronously, hence the suppressed ApplySharedPref lint, so the
            // flag is on disk by the time this returns.
            sp.edit().putBoolean("COMPAT",false).commit();
        }
    }



}
