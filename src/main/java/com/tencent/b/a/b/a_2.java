package com.tencent.b.a.b;

/**
 * Type returned by the c_2 factory methods.
 */
public abstract interface a_2{

    public abstract boolean a();

    public abstract boolean b();

}
