package com.renrafen.launcher.lib.store.gson;

import com.google.b.j;
import com.google.b.k;
import com.google.b.l;
import com.google.b.p;
import com.google.b.q;
import com.google.b.r;
import com.google.b.s;
import com.google.b.t;

import java.lang.reflect.Type;

// Empty or "null" values are read as -999
public class DoubleDefaultAdapter implements k<Double>, s<Double> {
    @Override
    public Double deserialize(l json, Type typeOfT, j context) throws p {
        try {
            if (json.b().equals("") || json.b().equals("null"))
                return -999.00;
        } catch (Exception ignored) {
        }
        try {
            return json.c();
        } catch (NumberFormatException e) {
            // A bad number is rethrown wrapped rather than replaced by -999.
            throw new t(e);
        }
    }

    @Override
    public l serialize(Double src, Type typeOfSrc, r context) {
        return new q(src);
    }
}
