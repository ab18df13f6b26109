/*
 * Creates a PinAuthService by loading the class named in PluginFreeConfig and calling its
 * no-argument constructor. A class that cannot be found, instantiated or accessed raises
 * IllegalStateException with that class name.
 */
package com.belnelor.pluginfree.pinauth;

import com.belnelor.pluginfree.modules.PluginFreeConfig;

public class PinAuthServiceFactory {
    /**
     * Each call builds a new instance, so state that must last between calls has to live outside
     * the instance, as the default implementation's static maps do.
     */
    public static PinAuthService getInstance() {
        String pinAuthClass = PluginFreeConfig.getInstance().getPinServiceClass();

        PinAuthService instance = null;

        try {
            Class<PinAuthService> clazz = (Class<PinAuthService>)Class.forName(pinAuthClass);

            instance = clazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("PIN auth service class not found: " + pinAuthClass, e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("PIN auth service class cannot be instantiated: " + pinAuthClass, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("PIN auth service class is not accessible: " + pinAuthClass, e);
        }

        if(instance != null)
            return instance;

        return null;
    }

}
