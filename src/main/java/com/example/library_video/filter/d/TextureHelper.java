/*
 * Both loaders call bindTexture, which leaves the texture bound to GL_TEXTURE_2D on the active
 * unit. They then upload a whole image or replace the contents from (0, 0). Every call needs a
 * current GL context.
 */
package com.example.library_video.filter.d;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.example.library_video.g.GlUtils;

import java.nio.IntBuffer;

/**
 * Uploads images into 2D textures: usedTexId -1 creates a texture, any other id is updated in
 * place with an image of the same size. Returns the texture's id.
 */
public class TextureHelper {
    public static final int NO_TEXTURE = -1;

    public static int loadTexture(IntBuffer data, int width, int height, int usedTexId) {
        int texture = bindTexture(usedTexId);
        if (usedTexId == NO_TEXTURE) {
            // Allocates width x height RGBA storage; data must hold width*height*4 bytes.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            // Keeps the existing storage, so width and height must not exceed the texture's size.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        }
        return texture;
    }

    public static int loadTexture(Bitmap image, int usedTexId, boolean recycle) {
        int texture = bindTexture(usedTexId);
        if (usedTexId == NO_TEXTURE) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        } else {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, image);
        }
        if (recycle) {
            // Freed after the upload, so the caller must not use the bitmap again.
            image.recycle();
        }
        return texture;
    }

    private static int bindTexture(int usedTexId) {
        int texture = usedTexId;
        if (usedTexId == NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Filter and wrap parameters are set only on new textures; a reused id keeps its own.
        if (usedTexId == NO_TEXTURE) {
            GlUtils.setTextureParameters(GLES20.GL_TEXTURE_2D);
        }
        return texture;
    }
}
