/*
 * Rewrites the integer state code a reader keeps in field i, with readers of type h handed to
 * their o() method instead. Method a takes the cached code, or one from a.access$1000 when i holds
 * 0, and swaps one of three accepted codes for a paired one: 13 becomes 9, 12 becomes 8 and 14
 * becomes 10. Any other code raises an IllegalStateException whose text is built from the four
 * fragments the static block stores in z at class load.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2 {
    @Override
    public final void a(a reader) {
        // For an h reader the cached code in i is neither read nor written here.
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        int i = reader.i;
        // A 0 is treated as no cached code, so access$1000 supplies one; only the three codes
        // matched below are stored back into i.
        if (i == 0) {
            i = a.access$1000(reader);
        }
        // Each accepted code is overwritten in place: a reader holding 13 leaves with i == 9, and
        // calling a again would then find 9 and throw.
        if (i == 13) {
            reader.i = 9;
        } else if (i == 12) {
            reader.i = 8;
        } else if (i == 14) {
            reader.i = 10;
        } else {
            // Fragments and reader values alternate: z[2], f(), z[0], access$1100, z[1], u(),
            // z[3], q().
            throw new IllegalStateException(new StringBuilder(z[2]).append(reader.f()).append(z[0]).append(a.access$1100(reader)).append(z[1]).append(reader.u()).append(z[3]).append(reader.q()).toString());
        }
    }

    private static final String[] z;

    // Decodes the message fragments used in the exception text above.
    static {
        String[] strings = new String[4];
        String encoded = "";
        int state = -1;
        String[] result = strings;
        int index = 0;
        // One string is decoded per pass; state starts at -1 and picks which slot of strings
        // receives the result and what follows.
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int check;
            if (length <= 1) {
                pos = 0;
                check = 0;
            } else {
                pos = 0;
                check = 1;
            }
            while (true) {
                if (check == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // Each character is XORed with a key chosen by its position modulo 5, so
                        // the key sequence repeats every five characters.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 32;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 44;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    check = 1;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // The default branch (state -1) fills slot 0, then states 0, 1 and 2 fill
                    // slots 1, 2 and 3; state 2 leaves the loop, so exactly four passes run before
                    // z is assigned.
                    switch (state) {
                        case 0:
                            strings[index] = decoded;
                            encoded = "";
                            index = 2;
                            strings = result;
                            state = 1;
                            continue decode;
                        case 1:
                            strings[index] = decoded;
                            index = 3;
                            strings = result;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            strings[index] = decoded;
                            break decode;
                        default:
                            strings[index] = decoded;
                            encoded = "";
                            index = 1;
                            strings = result;
                            state = 0;
                            continue decode;
                    }
                }
                check = 0;
            }
        }
        z = result;
    }
}
