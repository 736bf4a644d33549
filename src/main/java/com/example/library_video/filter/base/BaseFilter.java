/*
 * Holds one GL program built in init from the shared vertex shader and the fragment shader given
 * to the constructor, and draws a texture through it. onDraw binds the quad and its texture
 * coordinates, uploads textureMatrix, binds the texture to unit 0 and draws a four-vertex strip.
 * onDrawFrame sets the viewport to the output size first and uses the default quad. Subclasses
 * change the picture through colorShader, the texture target or textureMatrix.
 */
package com.example.library_video.filter.base;

import android.opengl.GLES20;

import com.example.library_video.g.GlUtils;

import java.nio.FloatBuffer;

/**
 * A GL ES 2.0 program that draws a texture onto a quad. This class passes the colours through;
 * the filters give it a fragment shader of their own. init, the draws and destroy run on the GL
 * thread.
 */
public class BaseFilter {
    /**
     * Positions pass through unchanged; texture coordinates go through textureMatrix, the identity
     * unless a subclass replaces it.
     */
    protected static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    /**
     * Full-screen quad as a triangle strip, and the texture coordinates that keep a texture
     * rendered by GL the right way up.
     */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Column-major 4x4 identity shared by every filter, so a subclass must assign its own array
     * before writing into textureMatrix.
     */
    private static final float[] IDENTITY = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    private final String fragmentShader;
    private final FloatBuffer cubeBuffer = GlUtils.createBuffer(CUBE);
    private final FloatBuffer textureBuffer = GlUtils.createBuffer(TEXTURE);
    protected float[] textureMatrix = IDENTITY;
    /**
     * 0 until init and again after destroy.
     */
    private int program;
    private int positionHandle;
    private int textureCoordinateHandle;
    private int textureHandle;
    private int textureMatrixHandle;
    /**
     * Both 0 until onOutputSizeChanged, and a 0x0 viewport draws nothing.
     */
    protected int outputWidth;
    protected int outputHeight;

    public BaseFilter() {
        this(FRAGMENT_SHADER);
    }

    protected BaseFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    /**
     * Shader for a colour treatment: body changes vec3 c, the pixel's colour, and the result is
     * clamped to 0..1.
     */
    protected static String colorShader(String body) {
        // The luma weights add up to 1.0, so for a grey pixel (g, g, g) dot(c, luma) is g. body
        // may declare locals of its own, as PresetFilterSix does.
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "const vec3 luma = vec3(0.299, 0.587, 0.114);\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 c = color.rgb;\n"
                + body + "\n"
                + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n"
                + "}\n";
    }

    public void init() {
        // Needs a current GL ES 2.0 context. The handles are looked up by the names used in the
        // shaders, so renaming a shader variable means renaming it here.
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        textureMatrixHandle = GLES20.glGetUniformLocation(program, "textureMatrix");
    }

    public int getProgram() {
        return program;
    }

    public void onInputSizeChanged(int width, int height) {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * The texture target this filter samples.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Draws the texture onto the given quad in the current viewport.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        // GL reads from the buffer's position, which is reset because the same buffers are used on
        // every draw.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        // Uploaded on every draw, so a matrix filled in place since the last frame takes effect.
        GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        // The sampler reads unit 0, the unit the texture was bound on above.
        GLES20.glUniform1i(textureHandle, 0);
        // The four vertices form two triangles: (-1,-1), (1,-1), (-1,1) and (1,-1), (-1,1), (1,1).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture keep this draw's state from reaching the
        // next program.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * Draws the texture over the whole output, into whatever frame buffer is bound.
     */
    public void onDrawFrame(int textureId) {
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void destroy() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
