/*
 * Builds channel ad adapters and the ad initialisation proxy by reflection. Each call first
 * fetches a class holder through a static getInstance method on a class named by a string. It then
 * instantiates whichever class that holder returns. Adapters are chosen by the channel's use form
 * and built with an (Activity, ChannelEntry) constructor. The init proxy is built with a
 * no-argument constructor. When the holder cannot be obtained, both lookups return null.
 */
package com.android.sns.sdk.plugs.ad.ctrl;

import android.app.Activity;

import com.android.sns.sdk.entry.ChannelEntry;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.ad.proxy.ICustomInitialProxy;
import com.android.sns.sdk.plugs.ad.proxy.ICustomProxyClassHolder;
import com.android.sns.sdk.ref.ReflectHelper;

public final class AdProxyRegistry {

    private static class InstanceHolder{
        /**
         * Created eagerly when InstanceHolder is first loaded, which happens on the first
         * getInstance call.
         */
        private static volatile AdProxyRegistry instance = new AdProxyRegistry();
    }

    public static AdProxyRegistry getInstance(){
        return InstanceHolder.instance;
    }

    private AdProxyRegistry(){
        // During the holder's own initialisation the field is still null, so that first
        // construction passes; any later construction, such as by reflection, throws.
        if (InstanceHolder.instance != null){
            throw new RuntimeException("class not allow new instance");
        }
    }

    public CustomAdAdapter createAdapter(Activity context,ChannelEntry channel){
        // The holder is fetched again on every call rather than cached, so each adapter request
        // repeats the reflective lookup.
        ICustomProxyClassHolder holder = (ICustomProxyClassHolder) ReflectHelper.Static.invokeMethodWithReturn("com.android.sns.sdk.remote.plugs.ad.proxy.adapter.CustomProxyClassHolder", "getInstance");
        if (holder!=null){
            try {
                Class<?> adapterClass = getAdapterClass(holder,channel);
                return (CustomAdAdapter)ReflectHelper.createInstanceByClass(adapterClass,new Class[]{Activity.class,ChannelEntry.class},new Object[]{context,channel});
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    private Class<?> getAdapterClass(ICustomProxyClassHolder holder,ChannelEntry channel){
        Class<?> adapterClass=null;
        // Only reward-video and splash use forms map to a class; any other form leaves
        // adapterClass null.
        switch (channel.getChannelUseForm()){
            case ChannelEntry.NewChannelFormType.NORMAL_REWARD_VIDEO:
                adapterClass = holder.getCustomRewardVideoProxyClass();
                break;
            case ChannelEntry.NewChannelFormType.NORMAL_SPLASH:
                adapterClass = holder.getCustomSplashProxyClass();
                break;
        }
        return adapterClass;
    }

    public ICustomInitialProxy getInitProxy(){
        ICustomProxyClassHolder holder = (ICustomProxyClassHolder)ReflectHelper.Static.invokeMethodWithReturn("com.android.sns.sdk.remote.plugs.ad.proxy.adapter.CustomProxyClassHolder", "getInstance");
        if (holder!=null){
            Class<?> proxyClass = holder.getCustomInitProxyClass();
            if (proxyClass!=null){
                // The proxy class is expected to have a public no-argument constructor, since
                // empty parameter and argument arrays are passed.
                return (ICustomInitialProxy)ReflectHelper.createInstanceByClass(proxyClass, new Class[]{}, new Object[]{});
            }
        }
        return null;
    }
}
