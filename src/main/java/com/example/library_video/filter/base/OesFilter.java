/*
 * Draws one SurfaceTexture frame through samplerExternalOES. The caller fills the matrix from
 * getTextureMatrix before each draw, then calls onDrawFrame with the external texture's id.
 */
package com.example.library_video.filter.base;

import android.opengl.GLES11Ext;

/**
 * Draws the external texture of a SurfaceTexture (camera or decoder frames) with the
 * SurfaceTexture's transform, so that the 2D-texture filters can take the frame from a frame
 * buffer.
 */
public class OesFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    public OesFilter() {
        super(FRAGMENT_SHADER);
        // A fresh array, because the inherited one is the IDENTITY shared by all filters, which
        // getTransformMatrix would otherwise overwrite.
        textureMatrix = new float[16];
    }

    /**
     * The texture matrix of the next draws, to be filled by SurfaceTexture.getTransformMatrix.
     */
    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
