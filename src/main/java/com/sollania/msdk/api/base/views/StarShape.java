/*
 * Builds a star as ten vertices linked in a ring, keeping even-indexed points as they are and
 * scaling odd-indexed ones by the inner ratio. The constructor flips y, shifts and halves the
 * points, and takes a bounding box from four vertices. transform moves the box corner to the
 * origin, scales the star and moves it to the given position. MStarView draws by following next
 * from vertex 0.
 */
package com.sollania.msdk.api.base.views;

import android.graphics.RectF;

public class StarShape {
    // inner ratio
    public static final float INNER_RATIO = 0.3819f;
    /**
     * Ten x,y pairs read in order; initVertices takes pair v for vertex v.
     */
    private static final float[] POINTS = {
            0.0f,         1.000f,
            0.5878f,      0.8090f,
            0.9511f,      0.3090f,
            0.9511f,     -0.3090f,
            0.5878f,     -0.8090f,
            0.0f,        -1.0000f,
            -0.5878f,    -0.8090f,
            -0.951f,    -0.3090f,
            -0.951f,     0.3090f,
            -0.5878f,      0.8090f
    };
    private Vertex firstVertex;
    private RectF bounds;
    /**
     * scaleVertices multiplies by the new scale over this value and then stores the new one, so
     * repeated transforms do not compound.
     */
    private float scale = 0.9621f;
    private Vertex[] vertices;

    /**
     * 开始五角画形
     */
    public StarShape() {
        this(INNER_RATIO);
    }

    /**
     * 五角星
     */
    public StarShape(float ir) {
        this.bounds = new RectF();
        initVertices(ir);
        normalizeVertices();
    }

    /**
     * Initializing coordinates
     */
    private void initVertices(float innerRatio) {
        if (vertices == null) {
            vertices = new Vertex[10];
            firstVertex = new Vertex(POINTS[0], POINTS[1]);
        } else {
            firstVertex.x = POINTS[0];
            firstVertex.y = POINTS[1];
        }
        vertices[0] = firstVertex;
        for (int v = 1; v < vertices.length; v++) {
            if (vertices[v] == null) {
                vertices[v] = new Vertex();
            }
            if (v % 2 == 0) {
                vertices[v].x = POINTS[v * 2];
                vertices[v].y = POINTS[v * 2 + 1];
            } else {
                vertices[v].x = POINTS[v * 2] * innerRatio;
                vertices[v].y = POINTS[v * 2 + 1] * innerRatio;
            }
            vertices[v - 1].next = vertices[v];
        }
        // Closing the ring lets drawing follow next around the star and back to vertex 0.
        vertices[9].next = vertices[0];
    }

    /**
     * Move overall position
     */
    private void translateVertices(float tx, float ty) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x += tx;
            vertices[i].y += ty;
        }
    }

    /**
     * 设置区域大小
     */
    private void updateBounds() {
        // The box uses the x of vertices 8 and 2 and the y of vertices 0 and 6, truncated to whole
        // pixels.
        bounds.left = (int) vertices[8].x;//左边        ↙
        bounds.top = (int) vertices[0].y;//上部        ↖
        bounds.right = (int) vertices[2].x;//右侧                ↗
        bounds.bottom = (int) vertices[6].y;//底部      ↘
    }

    /**
     * 按比例缩放尺寸
     */
    private void scaleVertices(float newScale) {
        float ratio = newScale / scale;
        // A new scale of exactly 1 is skipped entirely.
        if (newScale != 1f) {
            for (int i = 0; i < vertices.length; i++) {
                vertices[i].x *= ratio;
                vertices[i].y *= ratio;
            }
            scale = newScale;
        }
    }

    private float computeAspectScale() {
        // For example, the width is 0.9511 + 0.951 = 1.9021 and the height is 1.0 + 0.809 = 1.809,
        // so the result is about 0.951.
        float width = POINTS[4] - POINTS[16];
        float height = POINTS[1] - POINTS[9];
        return height / width;
    }


    /**
     * The bounds are still all zero when this runs, so both offsets are 5; vertex 0 at (0, 1) ends
     * at (2.5, 2).
     */
    private void normalizeVertices() {
        // 要绘图的位置
        float tx = -bounds.left + 5.0f;
        float ty = 5.0f + bounds.top;
        // 将y建立方向的镜象
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].y = -vertices[i].y + ty;
        }
        // 平移到左手坐标系上
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x += tx;
        }
        // 将矩阵缩小
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].x /= 2.0f;
            vertices[i].y /= 2.0f;
        }
        updateBounds();
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public Vertex getVertex(int index) {
        return vertices[index];
    }

    /**
     * 变换过程
     */
    public void transform(float posX, float posY, float size) {
        // 确保宽高比
        float scale = size / computeAspectScale();
        //把矩阵坐标移到(0,0)坐标点,如果不作处理,平移到指定位置时,坐标系会不准
        translateVertices(-bounds.left, -bounds.top);
        // 根据比例得到等比绘图新尺寸
        scaleVertices(scale);
        //移动到指定位置
        translateVertices(posX, posY);
        // Bounds are recomputed last so that getBounds reflects the new place and size. For
        // example, size 50 gives a scale of 50 / 0.951 ≈ 52.6, and on the first call the vertices
        // are multiplied by 52.6 / 0.9621 ≈ 54.7.
        updateBounds();
    }

    public static class Vertex {
        public float x;
        public float y;
        public Vertex next;

        public Vertex() {
        }

        public Vertex(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }
}
