package com.mivolin.core_1msmartphone.model.controllers.controller_identifier;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;

import java.io.Serializable;

//класс для объединения UID контроллера, системного ключа и id контроллера в БД
public class ControllerIdentifier implements Serializable {

    /**
     * systemKey must not be null: hashCode and equals read it without a check.
     */
    public String systemKey;
    public ControllerUid uid;
    public boolean confirmed;
    public boolean confirmedUidCreationTime;
    public int idInDb;

    public ControllerIdentifier(String __systemKey, ControllerUid __uid, boolean __confirmed, boolean __confirmedUidCreationTime, int __idInDb) {

        systemKey = __systemKey;
        uid = __uid;
        confirmed = __confirmed;
        confirmedUidCreationTime = __confirmedUidCreationTime;
        idInDb = __idInDb;

    }

    @Override
    public int hashCode() {

        //хеш системного ключа по схеме h * 31 + c
        int h = 17;

        char[] chars = new char[systemKey.length()];
        systemKey.getChars(0, systemKey.length(), chars, 0);

        for (int i = 0; i < chars.length; i++) {
            h = h * 31 + chars[i];
        }

        //хеш строится только по системному ключу, так как equals сравнивает то по uid, то по id в БД
        return h * 31;

    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {

            return true;

        } else if (o == null) {

            return false;

        } else if (!(o instanceof ControllerIdentifier)) {

            return false;

        }

        return isEqual(this, (ControllerIdentifier) o);

    }

    /**
     * When both uids are set, only uid and key decide and idInDb is ignored. When either uid is
     * null, idInDb and key decide, even if the other side has a uid.
     */
    private static boolean isEqual(ControllerIdentifier controllerIdentifier1, ControllerIdentifier controllerIdentifier2) {

        boolean equalFlag = false;

        if (controllerIdentifier1 == null || controllerIdentifier2 == null) {

            return equalFlag;

        } else if (controllerIdentifier1.uid != null && controllerIdentifier2.uid != null) {

            //при наличии обоих uid сравниваем uid и системный ключ
            if (controllerIdentifier1.uid.equals(controllerIdentifier2.uid) && controllerIdentifier1.systemKey.equals(controllerIdentifier2.systemKey)) {

                equalFlag = true;

            }

            //иначе сравниваем id в БД и системный ключ
        } else if (controllerIdentifier1.idInDb == controllerIdentifier2.idInDb && controllerIdentifier1.systemKey.equals(controllerIdentifier2.systemKey)) {

            equalFlag = true;

        }

        return equalFlag;

    }

    @Override
    public String toString() {

        return "[" + "systemKey=" + systemKey + " " + "uid=" + uid + "]";

    }

    /**
     * Needs a non-null uid, because the check reads its bytes.
     */
    public boolean isBroadcast() {

        return ControllerUidUtils.isUidBroadcast(this.uid);

    }

    //здесь проверяем неуказанный контроллер
    public boolean isUndefined() {

        // When a uid is present it alone decides; idInDb and systemKey are not consulted.
        if (this.uid != null) {

            return ControllerUidUtils.isUidUndefined(this.uid);

        } else {

            //без uid неопределённым считается идентификатор с ID_UNDEFINED или пустым системным ключом
            return this.idInDb == -2 || (this.systemKey != null && this.systemKey.equals(""));

        }

    }

    public boolean isConfigAllControllers() {

        return ControllerUidUtils.isUidConfigAllControllers(uid);

    }

}
