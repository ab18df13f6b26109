package com.belnelor.pluginfree.pinauth;

import com.belnelor.pluginfree.modules.PluginFreeConfig;

public class PinAuthServiceFactory {
    public static PinAuthService getInstance() {
        String pinAuthClass = PluginFreeConfig.getInstance().getPinServiceClass();

        PinAuthService instance = null;

        try {
            Class<PinAuthService> clazz = (Class<PinAuthService>)Class.forName(pinAuthClass);

            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        if(instance != null)
            return instance;

        return null;
    }

}
