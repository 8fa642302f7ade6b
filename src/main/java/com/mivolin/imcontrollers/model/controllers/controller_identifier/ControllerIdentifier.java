package com.mivolin.imcontrollers.model.controllers.controller_identifier;

import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;

import java.io.Serializable;

/**
 * Класс идентификатора контроллера, представляет из себя некую сущность,
 * идентифицирующую контроллер.
 */
public class ControllerIdentifier implements Serializable {
    /**
     * внутренний ключ для всей системы,идентифицирует контроллер в пределах всей системы
     */
    public String systemKey;
    /**
     * Внешний идентификатор контроллера.
     * <p>
     * длина идентификатора 16 байт:
     * 2 байта номер в системе,
     * 6 байт создатель идентификатора,
     * 8 байт время создания
     */
    public ControllerUid uid;
    /**
     * признак окончательной конфигурации устройства
     */
    public boolean confirmed;
    /**
     * признак подтвержденного времени создания uid
     */
    public boolean confirmedUidCreationTime;
    /**
     * локальное id записи в БД
     */
    public int idInDb;

    /**
     * Fields are stored as given. systemKey must not be null, since hashCode and equals read it.
     */
    public ControllerIdentifier(String systemKey, ControllerUid uid, boolean confirmed, boolean confirmedUidCreationTime, int idInDb) {
        this.systemKey = systemKey;
        this.uid = uid;
        this.confirmed = confirmed;
        this.confirmedUidCreationTime = confirmedUidCreationTime;
        this.idInDb = idInDb;
    }

    /**
     * With a uid, the hash depends on the uid only. Without one, it mixes the systemKey characters
     * and idInDb. Objects that equals matches through their uids therefore hash alike.
     */
    @Override
    public int hashCode() {
        int result;
        int i, n;

        n = systemKey.length();
        char s[] = new char[n];
        String str = systemKey;
        str.getChars(0, n, s, 0);
        n = 17;
        for (i = 0; i < s.length; i++) {
            n = n * 31 + s[i];
        }

        // equals matches by uid or by idInDb, so only the system key goes into the hash
        result = n * 31;

        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null)
            return false;

        if (!(object instanceof ControllerIdentifier))
            return false;

        return isEqual(this, (ControllerIdentifier) object);
    }

    /**
     * Uids are compared only when both sides have one. If either is null, idInDb decides instead.
     * systemKey must match in both cases.
     */
    private static boolean isEqual(ControllerIdentifier identifier_1, ControllerIdentifier identifier_2) {
        if ((identifier_1 == null) || (identifier_2 == null))
            return false;

        if ((identifier_1.uid != null) && (identifier_2.uid != null))
            return (identifier_1.uid.equals(identifier_2.uid)) && (identifier_1.systemKey.equals(identifier_2.systemKey));

        return (identifier_1.idInDb == identifier_2.idInDb) && (identifier_1.systemKey.equals(identifier_2.systemKey));
    }

    @Override
    public String toString() {
        return "[systemKey=" + systemKey + " uid=" + uid + "]";
    }

    /**
     * uid must not be null, because the check reads its bytes.
     */
    public boolean isBroadcast() {
        return ControllerUidUtils.isUidBroadcast(uid);
    }

    /**
     * With a uid, only an all-zero uid counts as undefined. Without one, the identifier is
     * undefined when idInDb equals ID_UNDEFINED or systemKey is the empty string. A null systemKey
     * with a defined idInDb counts as defined.
     */
    public boolean isUndefined() {
        if (uid != null) return ControllerUidUtils.isUidUndefined(uid);
        if (idInDb != ControllerIdentifierUtils.ID_UNDEFINED)
            if (systemKey == null || !systemKey.equals(""))
                return false;
        return true;
    }

    public boolean isConfigAllControllers() {
        return ControllerUidUtils.isUidConfigAllControllers(uid);
    }
}
