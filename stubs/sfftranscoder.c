/*
 * Stand-in for the app's native FFmpeg libraries (libsfftranscoder and the FFmpeg libraries
 * MainActivity loads with it): each native method of MainActivity runs Debian's ffmpeg command
 * with the arguments its callers pass, waits for it and returns its exit status.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

/* A copy of a Java string, to be freed */
static char *utf(JNIEnv *env, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

/* Runs ffmpeg quietly, overwriting its output, with these arguments (NULL ended) */
static int ffmpeg(char **args)
{
    char *argv[32] = { "ffmpeg", "-y", "-nostdin", "-loglevel", "quiet" };
    int n = 5;
    int status;
    pid_t pid;

    while (*args)
        argv[n++] = *args++;
    argv[n] = NULL;

    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) != 0)
        return -1;
    if (waitpid(pid, &status, 0) < 0)
        return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* The first frame of src, at full size, as the JPEG dest */
JNIEXPORT jint JNICALL Java_com_beltanor_videotogif_MainActivity_VideoThumb(JNIEnv *env, jclass cls,
        jstring src, jstring dest)
{
    char *strSrc = utf(env, src), *strDest = utf(env, dest);
    char *args[] = { "-i", strSrc, "-frames:v", "1", strDest, NULL };
    int result = ffmpeg(args);

    free(strSrc);
    free(strDest);
    return result;
}

/* src from start for duration ("mm:ss" or "hh:mm:ss"), into dest */
JNIEXPORT jint JNICALL Java_com_beltanor_videotogif_MainActivity_VideoTrim(JNIEnv *env, jclass cls,
        jstring src, jstring dest, jstring start, jstring duration)
{
    char *strSrc = utf(env, src), *strDest = utf(env, dest);
    char *strStart = utf(env, start), *strDuration = utf(env, duration);
    char *args[] = { "-ss", strStart, "-i", strSrc, "-t", strDuration, strDest, NULL };
    int result = ffmpeg(args);

    free(strSrc);
    free(strDest);
    free(strStart);
    free(strDuration);
    return result;
}

/* src cropped to the rectangle width x height at left, top, into dest; CropFragment passes
 * them in that order. The encoder takes even sizes only, so an odd one loses its last pixel. */
JNIEXPORT jint JNICALL Java_com_beltanor_videotogif_MainActivity_VideoCrop(JNIEnv *env, jclass cls,
        jstring src, jstring dest, jstring width, jstring height, jstring left, jstring top)
{
    char *strSrc = utf(env, src), *strDest = utf(env, dest);
    char *strWidth = utf(env, width), *strHeight = utf(env, height);
    char *strLeft = utf(env, left), *strTop = utf(env, top);
    char filter[128];
    char *args[] = { "-i", strSrc, "-vf", filter, strDest, NULL };
    int result;

    snprintf(filter, sizeof(filter), "crop=%d:%d:%d:%d", atoi(strWidth) & ~1, atoi(strHeight) & ~1,
            atoi(strLeft), atoi(strTop));
    result = ffmpeg(args);

    free(strSrc);
    free(strDest);
    free(strWidth);
    free(strHeight);
    free(strLeft);
    free(strTop);
    return result;
}

/* The frames of src from start for duration, at 10 a second through the scale expression,
 * as the JPEGs of the printf pattern (temp%03d.jpg: temp001.jpg, temp002.jpg ...) */
JNIEXPORT jint JNICALL Java_com_beltanor_videotogif_MainActivity_VideoGif(JNIEnv *env, jclass cls,
        jstring src, jstring pattern, jstring start, jstring duration, jstring scale)
{
    char *strSrc = utf(env, src), *strPattern = utf(env, pattern);
    char *strStart = utf(env, start), *strDuration = utf(env, duration), *strScale = utf(env, scale);
    char filter[256];
    char *args[] = { "-ss", strStart, "-t", strDuration, "-i", strSrc, "-vf", filter, strPattern, NULL };
    int result;

    snprintf(filter, sizeof(filter), "fps=10,%s", strScale);
    result = ffmpeg(args);

    free(strSrc);
    free(strPattern);
    free(strStart);
    free(strDuration);
    free(strScale);
    return result;
}
