package com.melretec.gamecenter.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class Serializer {
    private static Locale LOCALE = Locale.ENGLISH;

    /**
     * Reverses serialize: the text is decoded from Base64 and is then read with Java object
     * deserialization.
     */
    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP));
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

    /**
     * The output is the Java-serialized bytes in Base64, so it can be kept as text.
     */
    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        byte[] b = bos.toByteArray();
        return new String(Base64.encode(b, Base64.NO_WRAP));
    }
}
