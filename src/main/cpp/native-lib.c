/* The app's native library: SplashScreen.stringFromJNI hands the request key pair and the AES key and IV
   to the app, joined with "[#]". The backend stand-in (stubs/backend) holds the same four values. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_tr_brirovex_istanbul_farmasi_app_SplashScreen_stringFromJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "app_key[#]Frm4s1-M0b1l-2026[#]F4rm4s1K3yAES128[#]Iv4Farmasi2026!!");
}
