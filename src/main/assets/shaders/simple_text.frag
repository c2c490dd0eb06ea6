#version 300 es
// Second pass of the text renderer: lays background, shadows, strokes, text (a vertical gradient
// from text_color_up to text_color_down) and the stroke over the text on top of each other, as
// premultiplied colors.
precision mediump float;

in vec2 vTexCoord;
uniform sampler2D s_tex;
uniform vec4 stroke1_color;
uniform vec4 stroke2_color;
uniform vec4 background_color;
uniform vec4 text_color_up;
uniform vec4 text_color_down;
uniform vec4 shadow1_color;
uniform vec4 shadow1_params; // distance, angle (radians), blur, unused
uniform vec4 shadow2_color;
uniform vec4 shadow2_params;
uniform vec4 stroke1_over_text_color;
uniform vec2 pixel_step;
uniform float text_gradient_indent;
uniform float stroke1_over_text_angle_rad;
uniform float stroke1_over_text_dist;
out vec4 fragColor;

vec4 over(vec4 top, float coverage, vec4 bottom) {
    float alpha = top.a * coverage;
    return vec4(top.rgb * alpha, alpha) + bottom * (1.0 - alpha);
}

float shadow(vec4 params) {
    vec2 center = vTexCoord - params.x * vec2(cos(params.y), sin(params.y)) * pixel_step;
    float blur = max(params.z, 0.0);
    float sum = 0.0;
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            sum += texture(s_tex, center + vec2(float(i), float(j)) * blur / 2.0 * pixel_step).b;
        }
    }
    return sum / 25.0;
}

void main() {
    vec4 layers = texture(s_tex, vTexCoord);
    float range = max(1.0 - 2.0 * text_gradient_indent, 0.001);
    vec4 textColor = mix(text_color_up, text_color_down, clamp((vTexCoord.y - text_gradient_indent) / range, 0.0, 1.0));
    vec2 overOffset = stroke1_over_text_dist * vec2(cos(stroke1_over_text_angle_rad), sin(stroke1_over_text_angle_rad)) * pixel_step;
    float overText = texture(s_tex, vTexCoord - overOffset).g * (1.0 - layers.r);

    vec4 color = vec4(background_color.rgb * background_color.a, background_color.a);
    color = over(shadow2_color, shadow(shadow2_params), color);
    color = over(shadow1_color, shadow(shadow1_params), color);
    color = over(stroke2_color, layers.b, color);
    color = over(stroke1_color, layers.g, color);
    color = over(textColor, layers.r, color);
    color = over(stroke1_over_text_color, overText, color);
    fragColor = color;
}
