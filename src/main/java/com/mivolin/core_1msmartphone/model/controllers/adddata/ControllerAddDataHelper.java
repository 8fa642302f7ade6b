package com.mivolin.core_1msmartphone.model.controllers.adddata;

import com.mivolin.core_1msmartphone.model.security.Security;

//хелпер по шифрованию данных для контроллера
public class ControllerAddDataHelper {

    //захешировать данные (SHA1)
    public static String encryptData(String data) {
        return Security.makeSHA1Hash(data);
    }
}
