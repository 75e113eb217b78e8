/*
 * Keeps one captured image, its path and a captured flag in static fields, so values set through
 * any instance are seen by every other instance and by the static getters; the path starts empty
 * and the image null.
 */
package com.peltabex.office_attendance.model_classes;

import android.graphics.Bitmap;

public class ImageStore {
  static boolean captured = false;
  static String imagePath = "";
  static Bitmap image = null;

  public static Bitmap getImage() {
    return image;
  }

  public static String getImagePath() {
    return imagePath;
  }

  public void setImage(Bitmap image, String path) {
    this.imagePath = path;
    this.image = image;
  }

  public void setCaptured(boolean captured) {
    this.captured = captured;
  }

  public boolean isCaptured() {
    return captured;
  }
}
