/*
 * Turns Serializable objects into Java serialization bytes and back, optionally wrapping those
 * bytes as Base64 text so they can be stored as strings. The string pair
 * createString(Serializable) and createObject mirror the byte pair createByteArr and
 * createObjectFromByteArr. The Base64 encode and decode paths use the same flag, so their output
 * round-trips. No IOException or ClassNotFoundException escapes: encoding then yields an empty
 * string or empty array, and decoding yields null.
 */
package com.mivolin.imcontrollers.utils;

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
     * Serializes the object, then hands the bytes to createString(byte[]) for Base64. The return
     * inside try still runs the finally block, so both streams are closed after the bytes are
     * taken.
     */
    public static String createString(Serializable object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            return createString(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including one for an object graph that cannot be serialized, yields
            // an empty string instead of an exception.
            return "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    public static Serializable createObject(String data) {
    	// Base64 decoding runs before the try, so an exception from it is not caught by the
    	// handlers below.
    	ByteArrayInputStream bis = new ByteArrayInputStream(parseString(data));
        ObjectInput in = null;
        Serializable result = null;
        try {
            in = new ObjectInputStream(bis);
    		result = (Serializable) in.readObject(); 
    		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        finally {
            try {
                bis.close();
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
		// Stays null when reading fails in any of the caught ways.
		return result;
    }

    public static String createString(byte[] arr) {
        // With the DEFAULT flag the text can contain line breaks; parseString decodes with the
        // same flag.
        return  Base64.encodeToString(arr, Base64.DEFAULT);
    }

    public static String createIntString(byte[] arr) {
        // Appends each signed byte in decimal with no separator, so {1, -2, 30} gives "1-230", the
        // same text as {1, -23, 0}.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < arr.length; i++)
            sb.append(arr[i]);
        return sb.toString();
    }

    private static byte[] parseString(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }


    public static byte[] createByteArr(Serializable object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            byte[] bytes = bos.toByteArray();
            return bytes;
        } catch (IOException e) {
            // Unlike createString, this failure path prints nothing and returns a zero-length
            // array.
            return new byte[]{};
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
    }

    /**
     * Same flow as createObject, but it takes raw serialized bytes with no Base64 step.
     */
    public static Serializable createObjectFromByteArr(byte[] arr) {
        ByteArrayInputStream bis = new ByteArrayInputStream(arr);
        ObjectInput in = null;
        Serializable result = null;
        try {
            in = new ObjectInputStream(bis);
            result = (Serializable) in.readObject();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                bis.close();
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
        return result;
    }
}
