/*
 * Base for the per-request step that turns an ImageSource into the request's result; any failure
 * is thrown as IOException.
 */
package cn.com.dalteza.manager.c.b.cache;

import cn.com.dalteza.manager.image.compress.ImageSource;

import java.io.IOException;

/**
 * Options of a request whose outcome is a Result: they turn the loaded source into that result.
 * The request calls load on its subscribeOn thread.
 */
public abstract class LoadOptions<Result> {

    public abstract Result load(ImageSource source) throws IOException;
}
