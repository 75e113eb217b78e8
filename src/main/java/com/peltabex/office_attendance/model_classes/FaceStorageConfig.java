/*
 * Fixes the face-recognition image paths under the public Pictures folder.
 */
package com.peltabex.office_attendance.model_classes;

import android.os.Environment;

public class FaceStorageConfig {

    /**
     * The leading dot names a hidden folder. Both paths are computed once, at class load.
     */
    public static final String faceRecognitionDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/.facerecognition";
    public static final String trainingDir=faceRecognitionDir+"/training/";
    public String pendingName = "";

}
