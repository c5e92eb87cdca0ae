/*
 * Manages one jar file kept in a .kpsh folder under the app's files directory, copying it from a
 * supplied stream and tracking its version in shared preferences. copyJarToApp and
 * copyFileFromAssetsToPrivate keep an existing copy only when isFileLegal finds it larger than 30
 * KB. Otherwise they rewrite it through copyInputStreamToFile, which first deletes a sibling .dex
 * file. checkJar compares the built-in version string with the stored one; when the built-in one
 * is greater, it deletes old jar and dex copies and clears two preference files. Most methods
 * swallow exceptions and report failure as a false or null return.
 */
package com.pelnozo.kmobsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JarFileUtils {

    private static final String SDK_JAR_DIR = "/.kmobjar/";
    public static final String SDK_JAR_NAME = "KmobAdSdk.jar";
    private static final String curDexName = "KmobAdSdk.dex";
    /**
     * Preference key under which the last copied version is stored; checkJar reads it with a
     * default of "1.0.0".
     */
    public static String oldversion = "oldversion";
    public static boolean needUpdateJar = true;
    /**
     * Compared against the stored version by checkJar, and written by saveCurJar after a
     * successful copy.
     */
    private static String currentVersionName = "1.1.11";
    /**
     * This is the same file that deleteAllPfData clears, so a version-triggered cleanup also
     * removes the stored version key.
     */
    private static final String AdSharedPreferencesName = "KmobAdpf";

    /***
     * sd卡是否可用
     *
     * @return sd卡是否可用
     */
    public static boolean isExistSDCard() {
        // True only when external storage is mounted read-write; copyJarToApp uses this to choose
        // its branch.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 初始化复制jar到sdk私有目录
     *
     * @param context
     * @param jarInputStream
     * @return
     */
    public static boolean copyJarToApp(Context context, InputStream jarInputStream) {
        // Stays false until a branch succeeds; any exception leaves it false.
        boolean result = false;
        try {

            // Both branches write to the path from getPrivateFile under getFilesDir. Only this
            // branch records the version, and only after a fresh copy succeeds.
            if (isExistSDCard()) {
                File PrivateFile = getPrivateFile(context);
                // isFileLegal returns true for an existing copy over 30 KB; in that case nothing
                // is copied and the result is still true. A smaller copy is deleted by that check
                // and rewritten below.
                if (isFileLegal(PrivateFile)) {
                    Log.e("KMOBSDK", " 私有目录没有合法文件 ");
                } else {
                    boolean copyResult = copyInputStreamToFile(jarInputStream, PrivateFile);
                    if (copyResult == false) {
                        Log.e("KMOBSDK", "copyJarToApp fialed");
                        return result;
                    } else {
                        saveCurJar(context);
                    }
                }
                result = true;
            } else {
                // 复制到私有目录
                result = copyFileFromAssetsToPrivate(jarInputStream, getPrivateFile(context));
            }

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 复制File到File
     *
     * @param sourceFile
     * @param destFile
     * @return
     */
    public static boolean copyFileToFile(File sourceFile, File destFile) {
        // Copies in 10 KB chunks and returns true only when the destination was recreated and
        // fully written; unlike copyInputStreamToFile, it opens and closes its own source stream.
        boolean result = false;
        if (null == sourceFile || null == destFile) {
            return result;
        }

        try {
            if (sourceFile.exists() == false) {
                return result;
            }

            createFileNeedDir(destFile);
            // createNewFile deletes any existing destination first, so the copy never appends to
            // old content.
            if (createNewFile(destFile) == false) {
                return result;
            }

            FileInputStream in = null;
            FileOutputStream out = null;

            boolean hasException = false;
            try {
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(destFile);
                byte[] buffer = new byte[10240];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                Log.w("KMOBSDK", "JarFileUtils copyInputStreamToFile copy success");
            } catch (Exception ex) {
                hasException = true;
                // This return still runs the finally block, which closes both streams and deletes
                // the partial destination.
                return result;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (hasException) {
                    Log.e("KMOBSDK", "JarFileUtils copyInputStreamToFile hasException ");
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                }
            }

            result = true;
        } catch (Exception ex) {
            Log.e("KMOBSDK", "JarFileUtils copyInputStreamToFile e " + ex.toString());
        }
        return result;
    }

    public static boolean copyFileFromAssetsToPrivate(InputStream sourceName, File destFile) {
        boolean result = false;
        if (null == sourceName || null == destFile) {
            return result;
        }

        try {
            // A destination over 30 KB counts as already copied; the stream is then left open for
            // the caller.
            if (isFileLegal(destFile)) {
                result = true;
            } else {
                result = copyInputStreamToFile(sourceName, destFile);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean copyInputStreamToFile(InputStream sourceName, File destFile) {
        boolean result = false;
        if (null == sourceName || null == destFile) {
            return result;
        }

        try {
            // The parent directory has to exist before createNewFile can succeed. The dex beside
            // the destination is then removed before the new contents are written.
            createFileNeedDir(destFile);
            if (createNewFile(destFile) == false) {
                return result;
            }

            // 删除dex
            deleteDexFile(destFile.toString());

            FileOutputStream out = null;
            boolean hasException = false;
            try {
                out = new FileOutputStream(destFile);
                // a zero-length buffer would never reach end of stream
                byte[] buffer = new byte[Math.max(sourceName.available(), 10240)];
                int len;
                while ((len = sourceName.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (Exception ex) {
                hasException = true;
                return result;
            } finally {
                // Once the copy has started, this method closes the caller's stream whether the
                // copy succeeds or fails.
                if (null != sourceName) {
                    try {
                        sourceName.close();
                    } catch (IOException e) {
                    }
                }
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (hasException) {
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                }
            }

            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    private static void deleteDexFile(String jarPath) {
        try {
            // Replaces the last three characters with "dex", so "a/b.jar" becomes "a/b.dex"; a
            // path shorter than three characters throws inside the try, and nothing is deleted.
            String dexPath = jarPath.substring(0, jarPath.length() - 3) + "dex";
            File file = new File(dexPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断文件是否合法，长度大于30K
     *
     * @param file
     * @return
     */
    public static boolean isFileLegal(File file) {
        boolean result = false;
        try {
            if (null != file && file.exists()) {
                // A file of 30 KB (30720 bytes) or less, including an empty one, is deleted as a
                // side effect, so callers then treat it as absent and copy again.
                if (file.length() > 30 * 1024) {
                    result = true;
                } else {
                    file.delete();
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 先删除文件再创建文件
     *
     * @param file 文件
     * @return 是否创建成功
     */
    public static boolean createNewFile(File file) {
        boolean result = false;
        if (null == file) {
            return result;
        }

        try {
            if (file.exists()) {
                file.delete();
            }

            try {
                // Creation failure is not thrown; success is judged by exists() afterwards.
                file.createNewFile();
            } catch (IOException ex) {
            }

            if (file.exists()) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 创建文件所需要的目录
     *
     * @param file 需要创建目录的文件
     */
    public static void createFileNeedDir(File file) {
        if (null == file) {
            return;
        }
        try {
            // Everything before the last '/' is taken as the directory, so "a/b/c.jar" gives
            // "a/b"; a path with no '/' needs no directory.
            int index = file.toString().lastIndexOf('/');
            if (index != -1) {
                File dir = new File(file.toString().substring(0, index));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 得到缓存的jar包地址
     *
     * @param context
     * @return jar包地址
     */
    public static File getPrivateFile(Context context) {
        File result = null;
        try {
            // Resolves to .kpsh/ plus the jar name under getFilesDir; the result is null only if
            // building the path throws.
            String sdkjarpath = ".kpsh/"+SDK_JAR_NAME;
            result = new File(context.getFilesDir().getAbsolutePath() +"/"+ sdkjarpath);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 私有目录下是否存在jar
     *
     * @param context
     * @return
     */
    public static boolean checkSdkExists(Context context){
        // Uses the same path as getPrivateFile but has no size check, so a small or partial file
        // also counts as present.
        String sdkjarpath = ".kpsh/"+SDK_JAR_NAME;
        File fie = new File(context.getFilesDir().getAbsolutePath() +"/"+ sdkjarpath);
        return fie.exists();
    }

    /**
     * 比较版本号，第一个是否大于第二个
     *
     * @param oneVersion
     * @param secVersion
     * @return
     */
    private static boolean isOneBigTwo(String oneVersion,String secVersion){
        boolean result = false;
        if (oneVersion==null||secVersion==null){
            return result;
        }
        // String.split takes a regular expression in which '.' matches any character, so the dots
        // are turned into ';' before splitting.
        String one = oneVersion.replace(".",";");
        String sec = secVersion.replace(".",";");
        String[] oneInts = one.split(";");
        String[] secInts = sec.split(";");
        // Versions with different segment counts are never ordered; for example, "1.2" against
        // "1.1.0" returns false.
        if (oneInts.length!=secInts.length){
            return result;
        }
        // Segments are compared left to right, stopping at the first that differs. For "1.1.11"
        // against "1.0.0", the 1s are equal and then 1 > 0 gives true. Equal versions return
        // false, and a segment that fails to parse is skipped.
        for (int i=0;i<oneInts.length;i++){
            try {
                int oneInt = Integer.parseInt(oneInts[i]);
                int secInt = Integer.parseInt(secInts[i]);
                if (oneInt>secInt){
                    result = true;
                    return result;
                }else if (oneInt<secInt){
                    return result;
                }
            }catch (Exception e){

            }


        }
        return result;
    }

    /**
     * 检查jar是否合法更新
      * @param context
     */
    public static void checkJar(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(AdSharedPreferencesName, Context.MODE_PRIVATE);
        // When no version has been saved yet, the comparison is made against "1.0.0".
        String oldVersionString = sharedPreferences.getString(oldversion,"1.0.0");
        Log.v("KMOBSDK","checkJar currentVersionName "+currentVersionName +" oldVersionString "+oldVersionString);
        // Only a strictly greater built-in version triggers the cleanup; an equal or older one
        // leaves files and preferences alone.
        boolean isNew = isOneBigTwo(currentVersionName, oldVersionString);
        if (isNew){
            Log.v("KMOBSDK","checkJar allowtoupdate");
            deleteOldJar(context);
            deleteAllPfData(context);
        }
    }

    /**
     * 清空本地存储
     * @param context
     */
    private static void deleteAllPfData(Context context){

        // This is the same preference file as AdSharedPreferencesName, so the stored version is
        // cleared too and reads as the default until saveCurJar runs.
        SharedPreferences KmobsharedPreferences = context.getSharedPreferences("KmobAdpf", Context.MODE_PRIVATE);
        KmobsharedPreferences.edit().clear().commit();
        SharedPreferences spsharedPreferences = context.getSharedPreferences("sp_url", Context.MODE_PRIVATE);
        spsharedPreferences.edit().clear().commit();
    }

    /**
     * 删除旧的jar及dex文件
     * @param mContext
     */
    private static void deleteOldJar(Context mContext) {
        // 删除files下jar文件
        String sdkjarpath = "KmobAdSdk.jar";
        String dexPath = "KmobAdSdk.dex";
        // Two locations are checked: directly under files and under files/.kpsh. The dex beside
        // each jar is deleted only when that jar existed.
        File oldFie = new File(mContext.getFilesDir() + File.separator + sdkjarpath);
        if (oldFie.exists()) {
            boolean filResult = oldFie.delete();
            Log.v("KMOBSDK", "deleteOldJar filResult " + filResult);

            File dexFile = new File(mContext.getFilesDir() + File.separator + dexPath);
            if (dexFile.exists()) {
                boolean dexFileResult = dexFile.delete();
                Log.v("KMOBSDK", "deleteOldJar dexFileResult " + dexFileResult);
            }
        }


        // 删除files/.kpsh下jar文件
        sdkjarpath = ".kpsh/KmobAdSdk.jar";
        dexPath = ".kpsh/KmobAdSdk.dex";
        oldFie = new File(mContext.getFilesDir() + File.separator + sdkjarpath);
        if (oldFie.exists()) {
            boolean filResult = oldFie.delete();
            Log.v("KMOBSDK", "deleteOldJar filResult " + filResult);

            File dexFile = new File(mContext.getFilesDir() + File.separator + dexPath);
            if (dexFile.exists()) {
                boolean dexFileResult = dexFile.delete();
                Log.v("KMOBSDK", "deleteOldJar dexFileResult " + dexFileResult);
            }
        }
    }


    /**
     * 保存当前jar版本
     * @param context
     */
    public static void saveCurJar(Context context){
        // commit writes synchronously, and its boolean result is not checked.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AdSharedPreferencesName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(oldversion,currentVersionName).commit();
        Log.v("KMOBSDK","saveCurJar currentVersionName success "+currentVersionName);
    }
}
