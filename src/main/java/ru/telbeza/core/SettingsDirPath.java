package ru.telbeza.core;

/**
 * Центральная точка определения местоположения каталога настроек системы на
 * этом компьютере
 */
public class SettingsDirPath {
    /**
     * Получение местоположения каталога настроек системы на этом компьютере
     * 
     * @return путь к каталогу настроек
     */
    public static String getSettingsDirPath() {
        String user_home = System.getProperty("user.home");
        // Falls back to the current directory when user.home is unset. The result always ends with
        // a separator, for example "/home/u/.gaia/".
        return (user_home == null ? "." : user_home)
                + System.getProperty("file.separator") + ".gaia"
                + System.getProperty("file.separator");
    }
}
