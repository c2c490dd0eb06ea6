#version 300 es
// First pass of the text renderer: from the glyph mask (r) it makes the text (r) and the text
// grown by stroke1_radius (g) and by stroke2_radius (b), for the strokes of the second pass.
precision mediump float;

in vec2 vTexCoord;
uniform sampler2D s_tex;
uniform float stroke1_radius;
uniform float stroke2_radius;
uniform vec2 pixel_step;
out vec4 fragColor;

float grow(float radius) {
    if (radius <= 0.0) return 0.0;
    float value = 0.0;
    for (int i = -4; i <= 4; i++) {
        for (int j = -4; j <= 4; j++) {
            vec2 offset = vec2(float(i), float(j)) * radius / 4.0;
            if (length(offset) <= radius) {
                value = max(value, texture(s_tex, vTexCoord + offset * pixel_step).r);
            }
        }
    }
    return value;
}

void main() {
    float text = texture(s_tex, vTexCoord).r;
    fragColor = vec4(text, max(text, grow(stroke1_radius)), max(text, grow(stroke2_radius)), 1.0);
}
