/*
 * Turns Serializable objects into Java-serialization bytes and back, optionally wrapping the bytes
 * as Base64 text so they fit in a string field. createString(Serializable) pairs with
 * createObject, and createByteArr pairs with createObjectFromByteArr; each reader expects exactly
 * what its partner writes. I/O and class errors are swallowed: writers return an empty string or
 * empty array and readers return null, so callers must check results rather than expect
 * exceptions.
 */
package com.mivolin.core_1msmartphone.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class DataBaseConverter {

    /**
     * Serialises obj into an in-memory buffer and returns it as Base64 text; if serialisation
     * throws IOException the initial empty string is returned.
     */
    public static String createString(Serializable obj) {
        String serialisedString = "";
        ByteArrayOutputStream b_out = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(b_out);
            out.writeObject(obj);
            // The argument is byte[], so this calls the Base64 overload below rather than
            // recursing.
            serialisedString = createString(b_out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in finally so they are released whether or not writeObject
            // failed; close errors are ignored because the result is already taken.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }

            try {
                b_out.close();
            } catch (IOException ex) {
                // ignore close exception
            }

        }

        return serialisedString;
    }

    /**
     * Reverses createString(Serializable): Base64-decodes the text, then reads one object. Text
     * that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which is not
     * caught here. Decodable bytes that are not a serialised object end in one of the catch
     * blocks, and null is returned.
     */
    public static Serializable createObject(String row) {
        ByteArrayInputStream b_in = new ByteArrayInputStream(parseString(row));
        Serializable objectFromSerializedString = null;
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(b_in);
            objectFromSerializedString = (Serializable) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                b_in.close();
            } catch (IOException ex) {
                // ignore close exception
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }

        }
        return objectFromSerializedString;
    }

    /**
     * Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; parseString decodes
     * with the same flag, so the two stay symmetric.
     */
    public static String createString(byte[] byteArray) {
        return Base64.encodeToString(byteArray, 0);
    }

    /**
     * Appends each byte as its signed decimal value with no separator, e.g. {1, -2, 30} gives
     * "1-230", so the text cannot be split back into bytes.
     */
    public static String createIntString(byte[] byteArray) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < byteArray.length; i++) {
            builder.append(byteArray[i]);
        }

        return builder.toString();
    }

    private static byte[] parseString(String subStrings) {
        return Base64.decode(subStrings, 0);
    }

    /**
     * Same serialisation as createString(Serializable) but returns the raw bytes, for callers that
     * store binary data.
     */
    public static byte[] createByteArr(Serializable obj) {
        byte[] serialisedByteArr = new byte[0];
        ByteArrayOutputStream b_out = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(b_out);
            out.writeObject(obj);
            serialisedByteArr = b_out.toByteArray();
        } catch (IOException e) {
            // on failure the empty array is returned
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }

            try {
                b_out.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }

        return serialisedByteArr;
    }

    /**
     * Reads one object from bytes written by createByteArr; returns null on unknown class, corrupt
     * stream or other I/O error.
     */
    public static Serializable createObjectFromByteArr(byte[] row) {
        ByteArrayInputStream b_in = new ByteArrayInputStream(row);
        Serializable objectFromSerializedString = null;
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(b_in);
            objectFromSerializedString = (Serializable) in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                b_in.close();
            } catch (IOException ex) {
                // ignore close exception
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }

        }
        return objectFromSerializedString;
    }

}
