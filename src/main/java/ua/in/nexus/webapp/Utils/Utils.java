package ua.in.nexus.webapp.Utils;

//Класс, который реализует некоторые полезные методы и функции

public final class Utils {

    //Для различных приоритетов логов - ошибка, проблема и т.д.
    enum LogType {
        D,
        E,
        V,
        I
    }

    private static void Log(String tag, String msg, LogType type) {

        //Получаем сообщение вида " tag:my cool message "
        final String message = tag + ":" + msg;
    }


    //ниже функции, которые вызываются в приложении для создания записи в логе с различными приоритетами
    public static void LogD(String tag, String msg) {
        // Each public wrapper only picks the LogType and passes tag and msg to Log unchanged, so
        // any change to message formatting belongs in Log alone.
        Log(tag, msg, LogType.D);
    }


    public static void LogE(String tag, String msg) {
        Log(tag, msg, LogType.E);
    }


    public static void LogV(String tag, String msg) {
        Log(tag, msg, LogType.V);
    }


    public static void LogI(String tag, String msg) {
        Log(tag, msg, LogType.I);
    }
}
