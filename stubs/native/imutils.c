/*
 * Stand-in for the SDK's native image library (libimutils.so): TextImageUtils.makeTextTexture
 * done for real. It reads the TrueType font handed over (cmap, hmtx, loca, glyf), lays the UTF-8
 * text out in lines (aligned start / center / end, right-to-left lines mirrored), scales it to fit
 * the pixel buffer and rasterizes the glyph outlines into the 8-bit buffer with anti-aliasing.
 * Returns the font size used, in pixels (0 when nothing could be drawn).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    const uint8_t *data;
    size_t size;
    uint32_t cmap, loca, glyf, hmtx;
    int numGlyphs, locFormat, numHMetrics, unitsPerEm, ascender, descender, lineGap;
    uint32_t cmapSub;
    int cmapFormat;
} Font;

typedef struct { float x0, y0, x1, y1; } Edge;

typedef struct {
    Edge *edges;
    int count, capacity;
} EdgeList;

/* Affine map from font units to pixels: px = ox + (a x + c y) s, py = oy - (b x + d y) s. */
typedef struct { float a, b, c, d, e, f, s, ox, oy; } Xform;

static uint32_t u8(const Font *f, size_t o) { return o < f->size ? f->data[o] : 0; }
static uint32_t u16(const Font *f, size_t o) { return (u8(f, o) << 8) | u8(f, o + 1); }
static int32_t s16(const Font *f, size_t o) { return (int16_t) u16(f, o); }
static uint32_t u32(const Font *f, size_t o) { return (u16(f, o) << 16) | u16(f, o + 2); }

static int font_init(Font *f, const uint8_t *data, size_t size) {
    memset(f, 0, sizeof(*f));
    f->data = data;
    f->size = size;
    uint32_t head = 0, hhea = 0, maxp = 0;
    int tables = (int) u16(f, 4);
    for (int i = 0; i < tables; i++) {
        size_t rec = 12 + 16 * (size_t) i;
        uint32_t tag = u32(f, rec), offset = u32(f, rec + 8);
        if (tag == 0x636d6170) f->cmap = offset;        /* cmap */
        else if (tag == 0x68656164) head = offset;      /* head */
        else if (tag == 0x68686561) hhea = offset;      /* hhea */
        else if (tag == 0x686d7478) f->hmtx = offset;   /* hmtx */
        else if (tag == 0x6c6f6361) f->loca = offset;   /* loca */
        else if (tag == 0x676c7966) f->glyf = offset;   /* glyf */
        else if (tag == 0x6d617870) maxp = offset;      /* maxp */
    }
    if (!f->cmap || !head || !hhea || !f->hmtx || !f->loca || !f->glyf || !maxp) return 0;
    f->unitsPerEm = (int) u16(f, head + 18);
    f->locFormat = s16(f, head + 50);
    f->ascender = s16(f, hhea + 4);
    f->descender = s16(f, hhea + 6);
    f->lineGap = s16(f, hhea + 8);
    f->numHMetrics = (int) u16(f, hhea + 34);
    f->numGlyphs = (int) u16(f, maxp + 4);
    int subtables = (int) u16(f, f->cmap + 2), best = 0;
    for (int i = 0; i < subtables; i++) {
        size_t rec = f->cmap + 4 + 8 * (size_t) i;
        uint32_t sub = f->cmap + u32(f, rec + 4);
        int format = (int) u16(f, sub);
        int rank = format == 12 ? 2 : format == 4 ? 1 : 0;
        if (rank > best) {
            best = rank;
            f->cmapSub = sub;
            f->cmapFormat = format;
        }
    }
    return best > 0 && f->unitsPerEm > 0 && f->numHMetrics > 0;
}

static int glyph_index(const Font *f, uint32_t cp) {
    uint32_t sub = f->cmapSub;
    if (f->cmapFormat == 12) {
        uint32_t groups = u32(f, sub + 12);
        for (uint32_t i = 0; i < groups; i++) {
            size_t g = sub + 16 + 12 * (size_t) i;
            uint32_t start = u32(f, g), end = u32(f, g + 4);
            if (cp >= start && cp <= end) return (int) (u32(f, g + 8) + cp - start);
        }
        return 0;
    }
    if (cp > 0xFFFF) return 0;
    uint32_t segX2 = u16(f, sub + 6);
    size_t ends = sub + 14, starts = ends + segX2 + 2, deltas = starts + segX2, ranges = deltas + segX2;
    for (uint32_t i = 0; i < segX2; i += 2) {
        if (cp > u16(f, ends + i)) continue;
        uint32_t start = u16(f, starts + i);
        if (cp < start) return 0;
        uint32_t delta = u16(f, deltas + i), range = u16(f, ranges + i);
        if (range == 0) return (int) ((cp + delta) & 0xFFFF);
        uint32_t glyph = u16(f, ranges + i + range + 2 * (cp - start));
        return glyph ? (int) ((glyph + delta) & 0xFFFF) : 0;
    }
    return 0;
}

static int advance(const Font *f, int glyph) {
    int metric = glyph < f->numHMetrics ? glyph : f->numHMetrics - 1;
    return (int) u16(f, f->hmtx + 4 * (size_t) metric);
}

static void add_edge(EdgeList *list, float x0, float y0, float x1, float y1) {
    if (y0 == y1) return;
    if (list->count == list->capacity) {
        list->capacity = list->capacity ? list->capacity * 2 : 256;
        list->edges = realloc(list->edges, sizeof(Edge) * (size_t) list->capacity);
    }
    list->edges[list->count++] = (Edge) {x0, y0, x1, y1};
}

static void map(const Xform *t, float x, float y, float *px, float *py) {
    *px = t->ox + (t->a * x + t->c * y + t->e) * t->s;
    *py = t->oy - (t->b * x + t->d * y + t->f) * t->s;
}

static void line_to(EdgeList *list, const Xform *t, float x0, float y0, float x1, float y1) {
    float ax, ay, bx, by;
    map(t, x0, y0, &ax, &ay);
    map(t, x1, y1, &bx, &by);
    add_edge(list, ax, ay, bx, by);
}

static void quad_to(EdgeList *list, const Xform *t, float x0, float y0, float cx, float cy, float x1, float y1) {
    const int steps = 8;
    float px = x0, py = y0;
    for (int i = 1; i <= steps; i++) {
        float k = (float) i / steps, m = 1 - k;
        float x = m * m * x0 + 2 * m * k * cx + k * k * x1;
        float y = m * m * y0 + 2 * m * k * cy + k * k * y1;
        line_to(list, t, px, py, x, y);
        px = x;
        py = y;
    }
}

static void add_glyph(EdgeList *list, const Font *f, int glyph, const Xform *t, int depth) {
    if (glyph < 0 || glyph >= f->numGlyphs || depth > 4) return;
    uint32_t start = f->locFormat ? u32(f, f->loca + 4 * (size_t) glyph) : 2 * u16(f, f->loca + 2 * (size_t) glyph);
    uint32_t end = f->locFormat ? u32(f, f->loca + 4 * (size_t) glyph + 4) : 2 * u16(f, f->loca + 2 * (size_t) glyph + 2);
    if (end <= start) return;
    size_t g = f->glyf + start;
    int contours = s16(f, g);
    if (contours < 0) {
        size_t c = g + 10;
        uint32_t flags;
        do {
            flags = u16(f, c);
            int component = (int) u16(f, c + 2);
            float dx, dy;
            c += 4;
            if (flags & 1) { dx = (float) s16(f, c); dy = (float) s16(f, c + 2); c += 4; }
            else { dx = (float) (int8_t) u8(f, c); dy = (float) (int8_t) u8(f, c + 1); c += 2; }
            if (!(flags & 2)) dx = dy = 0;
            float a = 1, b = 0, cc = 0, d = 1;
            if (flags & 8) { a = d = s16(f, c) / 16384.0f; c += 2; }
            else if (flags & 0x40) { a = s16(f, c) / 16384.0f; d = s16(f, c + 2) / 16384.0f; c += 4; }
            else if (flags & 0x80) {
                a = s16(f, c) / 16384.0f; b = s16(f, c + 2) / 16384.0f;
                cc = s16(f, c + 4) / 16384.0f; d = s16(f, c + 6) / 16384.0f; c += 8;
            }
            Xform sub = *t;
            sub.a = t->a * a + t->c * b;
            sub.b = t->b * a + t->d * b;
            sub.c = t->a * cc + t->c * d;
            sub.d = t->b * cc + t->d * d;
            sub.e = t->a * dx + t->c * dy + t->e;
            sub.f = t->b * dx + t->d * dy + t->f;
            add_glyph(list, f, component, &sub, depth + 1);
        } while (flags & 0x20);
        return;
    }
    if (contours == 0) return;
    int points = (int) u16(f, g + 10 + 2 * (size_t) (contours - 1)) + 1;
    size_t p = g + 10 + 2 * (size_t) contours;
    p += 2 + u16(f, p);
    uint8_t *flags = malloc((size_t) points);
    float *xs = malloc(sizeof(float) * (size_t) points), *ys = malloc(sizeof(float) * (size_t) points);
    for (int i = 0; i < points;) {
        uint8_t flag = (uint8_t) u8(f, p++);
        int repeat = (flag & 8) ? (int) u8(f, p++) : 0;
        for (int r = 0; r <= repeat && i < points; r++) flags[i++] = flag;
    }
    int32_t value = 0;
    for (int i = 0; i < points; i++) {
        if (flags[i] & 2) { int32_t v = (int32_t) u8(f, p++); value += (flags[i] & 16) ? v : -v; }
        else if (!(flags[i] & 16)) { value += s16(f, p); p += 2; }
        xs[i] = (float) value;
    }
    value = 0;
    for (int i = 0; i < points; i++) {
        if (flags[i] & 4) { int32_t v = (int32_t) u8(f, p++); value += (flags[i] & 32) ? v : -v; }
        else if (!(flags[i] & 32)) { value += s16(f, p); p += 2; }
        ys[i] = (float) value;
    }
    int first = 0;
    for (int c = 0; c < contours; c++) {
        int last = (int) u16(f, g + 10 + 2 * (size_t) c);
        if (last >= points || last < first) break;
        int n = last - first + 1;
        /* Start on an on-curve point, or between two off-curve ones. */
        float sx, sy;
        int startIndex = 0;
        if (flags[first] & 1) { sx = xs[first]; sy = ys[first]; startIndex = 1; }
        else if (flags[last] & 1) { sx = xs[last]; sy = ys[last]; }
        else { sx = (xs[first] + xs[last]) / 2; sy = (ys[first] + ys[last]) / 2; }
        float cx = sx, cy = sy, ctrlX = 0, ctrlY = 0;
        int hasCtrl = 0;
        for (int k = startIndex; k <= n; k++) {
            int i = first + (k % n);
            float x = xs[i], y = ys[i];
            if (k == n) { x = sx; y = sy; }
            int on = (k == n) || (flags[i] & 1);
            if (on) {
                if (hasCtrl) quad_to(list, t, cx, cy, ctrlX, ctrlY, x, y);
                else line_to(list, t, cx, cy, x, y);
                cx = x; cy = y; hasCtrl = 0;
            } else {
                if (hasCtrl) {
                    float mx = (ctrlX + x) / 2, my = (ctrlY + y) / 2;
                    quad_to(list, t, cx, cy, ctrlX, ctrlY, mx, my);
                    cx = mx; cy = my;
                }
                ctrlX = x; ctrlY = y; hasCtrl = 1;
            }
        }
        first = last + 1;
    }
    free(flags);
    free(xs);
    free(ys);
}

/* Non-zero winding fill of the edges, 4 sub-scanlines a row, exact horizontal coverage. */
static void rasterize(const EdgeList *list, uint8_t *pixels, int width, int height, int stride) {
    const int samples = 4;
    float *coverage = calloc((size_t) width + 1, sizeof(float));
    float *xs = malloc(sizeof(float) * (size_t) (list->count + 1));
    int *dirs = malloc(sizeof(int) * (size_t) (list->count + 1));
    for (int row = 0; row < height; row++) {
        memset(coverage, 0, sizeof(float) * ((size_t) width + 1));
        for (int s = 0; s < samples; s++) {
            float y = row + (s + 0.5f) / samples;
            int n = 0;
            for (int e = 0; e < list->count; e++) {
                const Edge *edge = &list->edges[e];
                float top = fminf(edge->y0, edge->y1), bottom = fmaxf(edge->y0, edge->y1);
                if (y < top || y >= bottom) continue;
                float x = edge->x0 + (y - edge->y0) * (edge->x1 - edge->x0) / (edge->y1 - edge->y0);
                int dir = edge->y1 > edge->y0 ? 1 : -1;
                int k = n++;
                while (k > 0 && xs[k - 1] > x) { xs[k] = xs[k - 1]; dirs[k] = dirs[k - 1]; k--; }
                xs[k] = x;
                dirs[k] = dir;
            }
            int winding = 0;
            for (int k = 0; k + 1 < n; k++) {
                winding += dirs[k];
                if (winding == 0) continue;
                float a = fmaxf(xs[k], 0), b = fminf(xs[k + 1], (float) width);
                for (int x = (int) a; x < b && x < width; x++) {
                    float left = fmaxf(a, (float) x), right = fminf(b, (float) x + 1);
                    if (right > left) coverage[x] += (right - left) / samples;
                }
            }
        }
        for (int x = 0; x < width; x++) {
            float v = coverage[x] * 255.0f + 0.5f;
            pixels[(size_t) row * stride + x] = (uint8_t) (v > 255 ? 255 : v);
        }
    }
    free(coverage);
    free(xs);
    free(dirs);
}

/* UTF-8 to code points; returns the count. */
static int decode_utf8(const char *text, uint32_t *out) {
    int n = 0;
    for (const uint8_t *p = (const uint8_t *) text; *p;) {
        uint32_t cp = *p;
        int extra = cp >= 0xF0 ? 3 : cp >= 0xE0 ? 2 : cp >= 0xC0 ? 1 : 0;
        if (extra) cp &= 0x3F >> extra;
        p++;
        while (extra-- > 0 && (*p & 0xC0) == 0x80) cp = (cp << 6) | (*p++ & 0x3F);
        out[n++] = cp;
    }
    return n;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_core_render_text_TextImageUtils_nativeMakeTextTexture(
        JNIEnv *env, jobject self, jobject fontData, jstring utf8Text, jobject pixelsBuffer,
        jint width, jint height, jint stride, jint alignment, jint direction) {
    (void) self;
    uint8_t *pixels = (*env)->GetDirectBufferAddress(env, pixelsBuffer);
    const uint8_t *fontBytes = (*env)->GetDirectBufferAddress(env, fontData);
    jlong fontSize = (*env)->GetDirectBufferCapacity(env, fontData);
    if (pixels == NULL || width <= 0 || height <= 0) return 0;
    for (int row = 0; row < height; row++) memset(pixels + (size_t) row * stride, 0, (size_t) width);

    Font font;
    if (fontBytes == NULL || fontSize <= 0 || !font_init(&font, fontBytes, (size_t) fontSize)) return 0;

    const char *text = (*env)->GetStringUTFChars(env, utf8Text, NULL);
    uint32_t *codes = malloc(sizeof(uint32_t) * (strlen(text) + 1));
    int count = decode_utf8(text, codes);
    (*env)->ReleaseStringUTFChars(env, utf8Text, text);

    /* Lines: [lineStart[i], lineEnd[i]) of codes, and their widths in font units. */
    int lines = 1;
    for (int i = 0; i < count; i++) if (codes[i] == '\n') lines++;
    int *lineStart = malloc(sizeof(int) * (size_t) lines), *lineEnd = malloc(sizeof(int) * (size_t) lines);
    float *lineWidth = calloc((size_t) lines, sizeof(float));
    float maxWidth = 0;
    for (int i = 0, line = 0, start = 0; i <= count; i++) {
        if (i < count && codes[i] != '\n') continue;
        lineStart[line] = start;
        lineEnd[line] = i;
        if (direction == 1) {
            for (int a = start, b = i - 1; a < b; a++, b--) { uint32_t tmp = codes[a]; codes[a] = codes[b]; codes[b] = tmp; }
        }
        for (int k = start; k < i; k++) lineWidth[line] += (float) advance(&font, glyph_index(&font, codes[k]));
        if (lineWidth[line] > maxWidth) maxWidth = lineWidth[line];
        line++;
        start = i + 1;
    }

    float lineHeight = (float) (font.ascender - font.descender + font.lineGap);
    if (lineHeight <= 0) lineHeight = (float) font.unitsPerEm;
    float scale = height / (lines * lineHeight);
    if (maxWidth > 0 && width / maxWidth < scale) scale = width / maxWidth;

    EdgeList edges = {NULL, 0, 0};
    float top = (height - lines * lineHeight * scale) / 2;
    for (int line = 0; line < lines; line++) {
        float free = width - lineWidth[line] * scale;
        Xform t = {1, 0, 0, 1, 0, 0, scale, alignment < 0 ? 0 : alignment == 0 ? free / 2 : free,
                   top + (font.ascender + line * lineHeight) * scale};
        for (int k = lineStart[line]; k < lineEnd[line]; k++) {
            int glyph = glyph_index(&font, codes[k]);
            add_glyph(&edges, &font, glyph, &t, 0);
            t.ox += advance(&font, glyph) * scale;
        }
    }
    rasterize(&edges, pixels, width, height, stride);

    free(edges.edges);
    free(codes);
    free(lineStart);
    free(lineEnd);
    free(lineWidth);
    return (jint) lroundf(scale * font.unitsPerEm);
}
