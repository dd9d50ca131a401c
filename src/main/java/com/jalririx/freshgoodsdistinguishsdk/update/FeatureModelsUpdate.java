/*
 * Applies the verified archives. For the model zip and then the feature zip in the download
 * folder, it unpacks each into a working folder, copies that tree over the live folder from
 * NamePathTool, and then deletes the zip and the working folder. Each step is skipped when its zip
 * is absent. All paths are fixed in the private constructor, so the singleton keeps the download
 * path NamePathTool returned on first use.
 */
package com.jalririx.freshgoodsdistinguishsdk.update;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.File;

public class FeatureModelsUpdate {
    private File downloadModelFile = null;
    private File downloadFeatureFile = null;
    private String unzipFolderPathModels = null;
    private String unzipFolderPathFeatures = null;
    private static FeatureModelsUpdate mFeatureModelsUpdate;

    public static FeatureModelsUpdate getInstance(){
        if (mFeatureModelsUpdate == null){
            mFeatureModelsUpdate = new FeatureModelsUpdate();
            }
        return mFeatureModelsUpdate;
        }

    /**
     * The paths are computed here once; the zip names match the ones FeatureModelsDownload renames
     * verified files to.
     */
    private FeatureModelsUpdate(){
        String downloadPath = NamePathTool.INSTANCE.getDownloadPath();
        downloadModelFile = new File(downloadPath, "models.zip");
        downloadFeatureFile = new File(downloadPath, "hjkl.zip");
        unzipFolderPathModels = downloadPath + File.separator + "models";
        unzipFolderPathFeatures = downloadPath + File.separator + "hjkl";
        }

    public void update(){

        CLog.d("update()");
        updateModelsAndFeatures();

        }

    private void updateModelsAndFeatures(){

        CLog.d("updateModelsAndFeatures()");

        // FeatureModelsDownload creates this file only after the MD5 matches.
        if (downloadModelFile.exists()){

            CLog.i("downloadModelFile exist.");
            FileUtil.upZipFile(downloadModelFile,unzipFolderPathModels);

            foldersSync(unzipFolderPathModels,NamePathTool.INSTANCE.getAiModelPath());

            // Deleting the zip means later update() calls skip models until another verified
            // download is renamed into place.
            FileUtil.delete(downloadModelFile);
            FileUtil.delete(unzipFolderPathModels);
            }

        // Handled independently of the model step: a missing model zip does not stop features from
        // being applied.
        if (downloadFeatureFile.exists()){
            CLog.i("downloadFeatureFile exist.");
            FileUtil.upZipFile(downloadFeatureFile,unzipFolderPathFeatures);

            foldersSync(unzipFolderPathFeatures,NamePathTool.INSTANCE.getFeaturesFolderPath());

            FileUtil.delete(downloadFeatureFile);
            FileUtil.delete(unzipFolderPathFeatures);
            }

        }

    /**
     * 同步两个文件夹
     * @param srcFolderPath 头文件夹路径
     * @param destFolderPath 尾文件夹路径
     */
    public void foldersSync(String srcFolderPath, String destFolderPath) {

        CLog.d("foldersSync(),srcFolderPath:" + srcFolderPath + ",destFolderPath:" + destFolderPath);

        File srcFolder = new File(srcFolderPath);
        File destFolder = new File(destFolderPath);
        if(!srcFolder.exists() || !destFolder.exists() || !srcFolder.isDirectory() || !destFolder.isDirectory()) {
            CLog.e("return for param error");
            }
        // This is a recursive merge. Files at this level are copied into destFolderPath, and
        // subfolders recurse into the same-named path under it. Destination files that are absent
        // from the source stay in place.
        File[] files = srcFolder.listFiles();
        // An empty source folder, or one that cannot be listed, ends the recursion at this level.
        if(files == null || files.length <= 0) {
            return;
            }
        for(File file : files) {
            if(file.isFile()){
                CLog.d("is a file.");
                FileUtil.copyFile(file.getPath(), destFolderPath,false);
                //srcPath是将要被拷贝的文件的存放的具体位置,destPath是指定文件拷贝到哪个路径,cover是boolean类型,标志是否覆盖原文件
                }else if(file.isDirectory()) {
                CLog.d("is a folder.");
                // For example, a file at models/a/b.bin recurses with dest set to the live model
                // path plus /a and is copied there.
                foldersSync(file.getPath(), destFolderPath + File.separator + file.getName());
                }
            }
        }

    }
