/*
 * fclr.c - the app's JNI glue over LibRaw (libfclr.so).
 *
 * Implements the three static natives of it.fc.cr2downloaddemo.libraw.LibRaw with LibRaw's
 * thread-safe C API (libraw_r):
 *   byte[] unpackThumbnailBytesToFit(String path)  largest embedded JPEG preview, unscaled,
 *                                                  or null
 *   int    unpackBytesToTiff(String src, String dst, int bits)  raw -> TIFF, 0 on success
 *   short  orientation(String path)                LibRaw's sizes.flip (0, 3, 5, 6), 0 on failure
 * Each call uses its own libraw_data_t, so calls from several threads do not share state.
 */
#include <jni.h>
#include <libraw/libraw.h>

/* Opens path in a new LibRaw handle; NULL when the path cannot be read or is not a raw. */
static libraw_data_t *open_raw(JNIEnv *env, jstring jpath)
{
    const char *path;
    libraw_data_t *lr;
    int ret;

    if (jpath == NULL)
        return NULL;
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL)
        return NULL;
    lr = libraw_init(0);
    if (lr == NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return NULL;
    }
    ret = libraw_open_file(lr, path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (ret != LIBRAW_SUCCESS) {
        libraw_close(lr);
        return NULL;
    }
    return lr;
}

static void close_raw(libraw_data_t *lr)
{
    libraw_recycle(lr);
    libraw_close(lr);
}

/* The current thumbnail as an in-memory image if it is a JPEG, else NULL. */
static libraw_processed_image_t *jpeg_thumb(libraw_data_t *lr)
{
    int err = 0;
    libraw_processed_image_t *img = libraw_dcraw_make_mem_thumb(lr, &err);

    if (img != NULL && (img->type != LIBRAW_IMAGE_JPEG || img->data_size < 2)) {
        libraw_dcraw_clear_mem(img);
        img = NULL;
    }
    return img;
}

JNIEXPORT jbyteArray JNICALL
Java_it_fc_cr2downloaddemo_libraw_LibRaw_unpackThumbnailBytesToFit(JNIEnv *env, jclass cls,
                                                                   jstring jpath)
{
    libraw_data_t *lr = open_raw(env, jpath);
    libraw_processed_image_t *best = NULL;
    jbyteArray out = NULL;

    (void)cls;
    if (lr == NULL)
        return NULL;

#if LIBRAW_COMPILE_CHECK_VERSION_NOTLESS(0, 21)
    /* LibRaw 0.21+ lists every embedded preview: keep the largest one that is a JPEG. */
    {
        int i;
        for (i = 0; i < lr->thumbs_list.thumbcount; i++) {
            libraw_processed_image_t *img;
            if (libraw_unpack_thumb_ex(lr, i) != LIBRAW_SUCCESS)
                continue;
            img = jpeg_thumb(lr);
            if (img == NULL)
                continue;
            if (best == NULL || (long)img->width * img->height > (long)best->width * best->height) {
                if (best != NULL)
                    libraw_dcraw_clear_mem(best);
                best = img;
            } else {
                libraw_dcraw_clear_mem(img);
            }
        }
    }
#endif
    /* Older LibRaw (or an empty list): the one preview LibRaw selected while opening. */
    if (best == NULL && libraw_unpack_thumb(lr) == LIBRAW_SUCCESS)
        best = jpeg_thumb(lr);

    if (best != NULL) {
        out = (*env)->NewByteArray(env, (jsize)best->data_size);
        if (out != NULL)
            (*env)->SetByteArrayRegion(env, out, 0, (jsize)best->data_size,
                                       (const jbyte *)best->data);
        libraw_dcraw_clear_mem(best);
    }
    close_raw(lr);
    return out;
}

JNIEXPORT jint JNICALL
Java_it_fc_cr2downloaddemo_libraw_LibRaw_unpackBytesToTiff(JNIEnv *env, jclass cls,
                                                           jstring jsrc, jstring jdst, jint bits)
{
    libraw_data_t *lr;
    const char *dst;
    int ret;

    (void)cls;
    if (jdst == NULL || (bits != 8 && bits != 16))
        return LIBRAW_UNSPECIFIED_ERROR;
    lr = open_raw(env, jsrc);
    if (lr == NULL)
        return LIBRAW_FILE_UNSUPPORTED;

    ret = libraw_unpack(lr);
    if (ret == LIBRAW_SUCCESS) {
        libraw_set_output_bps(lr, bits);
        libraw_set_output_tif(lr, 1);
        ret = libraw_dcraw_process(lr);
    }
    if (ret == LIBRAW_SUCCESS) {
        dst = (*env)->GetStringUTFChars(env, jdst, NULL);
        if (dst == NULL) {
            ret = LIBRAW_UNSPECIFIED_ERROR;
        } else {
            ret = libraw_dcraw_ppm_tiff_writer(lr, dst);
            (*env)->ReleaseStringUTFChars(env, jdst, dst);
        }
    }
    close_raw(lr);
    /* LibRaw errors are negative, the writer may return errno; either way non-zero. */
    return ret;
}

JNIEXPORT jshort JNICALL
Java_it_fc_cr2downloaddemo_libraw_LibRaw_orientation(JNIEnv *env, jclass cls, jstring jpath)
{
    libraw_data_t *lr = open_raw(env, jpath);
    jshort flip;

    (void)cls;
    if (lr == NULL)
        return 0;
    flip = (jshort)lr->sizes.flip;
    close_raw(lr);
    return flip;
}
