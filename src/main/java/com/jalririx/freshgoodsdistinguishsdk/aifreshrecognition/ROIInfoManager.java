/*
 * Holds one process-wide region of interest as a corner box (minX, minY, maxX, maxY), plus the
 * image size it was calibrated for. init fills it once, and callers then read it or replace it.
 * init reads a JSON file if one exists, otherwise the ParameterJsonConfig defaults. Both paths
 * build the same six-number list in the order x_min, y_min, x_max, y_max, width, height, which
 * setCalibList consumes. setCalib checks a new box and then rewrites that same JSON file, so the
 * next init reloads it. Readers get the box either as left, top, width, height or as its two
 * corners.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FolderHelper;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FreshRecognitionUtils;
import com.jalririx.freshgoodsdistinguishsdk.utils.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ROIInfoManager {
    private static final String MIN_X_KEY = "x_min";
    private static final String MAX_X_KEY = "x_max";
    private static final String MIN_Y_KEY = "y_min";
    private static final String MAX_Y_KEY = "y_max";
    private static final String IMAGE_WIDTH_KEY = "imageWidth";
    private static final String IMAGE_HEIGHT_KEY = "imageHeight";
    /**
     * Sole instance, created on the first getInstance call.
     */
    private static ROIInfoManager mROIInfoManager;
    /**
     * Set by init and reused by setCalib as the write target, whether or not the file existed when
     * init ran.
     */
    private String jsonFile;
    /**
     * Size and box fields all stay 0 until a set succeeds. A rejected box is replaced by the
     * fallback from initWholeImageRoi instead.
     */
    private int imageWidth;
    private int imageHeight;
    private int minX;    // left
    private int minY;    // top
    private int maxX;    // right
    private int maxY;    // bottom

    private ROIInfoManager() {
    }

    public static ROIInfoManager getInstance() {
        if (mROIInfoManager == null) {
            mROIInfoManager = new ROIInfoManager();
        }
        return mROIInfoManager;
    }

    /**
     * Must run before setCalib, which writes to the path stored here. An empty list comes only
     * from a JSON file with a missing or non-integer key; it skips setCalibList and leaves earlier
     * values in place. The log line is printed either way.
     */
    public void init(String jsonFile) {
        this.jsonFile = jsonFile;
        List<Integer> calibList;
        if (FilePathTool.checkFileExists(jsonFile)) {
            CLog.d("Load roi info from local file");
            JSONObject jsonObject = FreshRecognitionUtils.loadJSONObject(jsonFile);
            calibList = parseJson(jsonObject);
        } else {
            CLog.d("Load roi info from default file");
            calibList = parseJsonConfig();
        }
        if (calibList.isEmpty()) {
            CLog.e("Set ROI failed when init!");
        } else {
            setCalibList(calibList);
        }
        CLog.i(String.format("roi info: %s", getCaliStr()));
    }

    /**
     * Builds the list in the same order as parseJson, so setCalibList can index both alike. This
     * list always holds six values.
     */
    private List<Integer> parseJsonConfig() {
        List<Integer> calibList = new ArrayList<>();
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getxMin());
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getyMin());
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getxMax());
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getyMax());
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getImageWidth());
        calibList.add(ParameterJsonConfig.INSTANCE.getRoiInfoParam().getImageHeight());
        return calibList;
    }

    /**
     * Returns all six values or none. getInt throws JSONException for a missing key or a value
     * that cannot be read as an int.
     */
    private List<Integer> parseJson(JSONObject jsonObject) {
        List<Integer> calibList = new ArrayList<>();
        try {
            calibList.add(jsonObject.getInt(MIN_X_KEY));
            calibList.add(jsonObject.getInt(MIN_Y_KEY));
            calibList.add(jsonObject.getInt(MAX_X_KEY));
            calibList.add(jsonObject.getInt(MAX_Y_KEY));
            calibList.add(jsonObject.getInt(IMAGE_WIDTH_KEY));
            calibList.add(jsonObject.getInt(IMAGE_HEIGHT_KEY));
        } catch (JSONException je) {
            CLog.e("The keywords in json file do not match" + je.toString());
            // A partially parsed list is unusable; report it as empty
            calibList.clear();
        }

        return calibList;
    }

    /**
     * Expects at least six entries in parseJson order: the size at indexes 4 and 5 and the box at
     * 0 to 3. A shorter list throws IndexOutOfBoundsException. The box is only tried after the
     * size is accepted, so a negative size leaves the box untouched.
     */
    public void setCalibList(List<Integer> calibList) {
        boolean isSuccess = setImageSize(calibList.get(4), calibList.get(5));
        if (isSuccess) {
            isSuccess = setCaliValue(calibList.get(0), calibList.get(1), calibList.get(2), calibList.get(3));
        }
        if (!isSuccess) {
            CLog.e("roi init failed!.");
        }
    }

    /**
     * Only negative values are rejected; a zero width or height is accepted.
     */
    private boolean setImageSize(int imageWidth, int imageHeight) {
        if (imageWidth < 0 ||
                imageHeight < 0) {
            CLog.e("roi left or top can be no less than 0.");
            return false;
        }

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        return true;
    }

    /**
     * Height-over-width ratio of the box; for example, a box 400 wide and 300 tall gives 0.75. A
     * zero width leaves it at 0 instead of dividing, which with floats would give NaN or infinity.
     */
    public String getCaliStr() {
        float scale = 0;
        if (maxX - minX != 0) {
            scale = (float) (maxY - minY) / (float) (maxX - minX);
        }
        return String.format("top = %s, left = %s, right = %s, bottom = %s, h / w = %s",
                minX, minY, maxX, maxY, scale);
    }

    /**
     * Rejects a negative origin or a box with no area. Either rejection overwrites the current box
     * with the fallback instead of keeping the previous one, so a failed set still changes state.
     */
    private boolean setCaliValue(int minX, int minY, int maxX, int maxY) {
        if (minX < 0 || minY < 0) {
            CLog.e("roi left or top can be no less than 0.");
            initWholeImageRoi();
            return false;
        }

        if (maxX <= minX ||
                maxY <= minY) {
            CLog.e("condition (maxX > minX && maxY > minY) failed.");
            initWholeImageRoi();
            return false;
        }

        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        return true;
    }

    /**
     * Fallback box anchored at the origin, with its far corner taken from ConfigUtil.
     */
    private void initWholeImageRoi() {
        minX = 0;
        minY = 0;
        maxX = ConfigUtil.getCaptureWidth(1280);
        maxY = ConfigUtil.getCaptureHeight(720);
    }

    /**
     * 通过左上角和宽高更新裁剪区域。
     *
     * @param width 不能小于 1
     * @param height 不能小于 1
     */
    public boolean setCalib(int left, int top, int width, int height) {
        CLog.d(String.format("Start to set calib: left(%s), top(%s), width(%s), height(%s)",
                left, top, width, height));
        // Turns width and height into the far corner; for example, left 10, top 20, width 100,
        // height 50 gives the box 10,20 to 110,70. A width or height below 1 fails the maxX > minX
        // or maxY > minY check.
        boolean isSuccess = setCaliValue(left, top, left + width, top + height);
        if (isSuccess) {
            // The file is written only after the box is accepted; on rejection the in-memory box
            // has already been reset to the fallback while the file keeps its old contents. This
            // relies on init having set jsonFile.
            FolderHelper.createParentPath(new File(jsonFile));
            isSuccess = updateROIJsonFile();
        }
        CLog.d("Calib set Done!");
        return isSuccess;
    }

    /**
     * Returns true when the given size differs from the stored calibration size, and false when
     * both match.
     */
    public boolean checkImageShape(int imageWidth, int imageHeight) {
        return !(this.imageWidth == imageWidth && this.imageHeight == imageHeight);
    }

    /**
     * @return left, top, width, height
     */
    public List<Integer> getCalib() {
        CLog.d("Get calib");
        List<Integer> calibList = new ArrayList<>();
        calibList.add(minX);
        calibList.add(minY);
        // Width and height are derived from the corners; for example, minX 100 and maxX 500 give
        // width 400.
        calibList.add(maxX - minX);
        calibList.add(maxY - minY);
        return calibList;
    }

    /**
     * Same box as raw corners, in the order of the first four entries setCalibList reads.
     */
    public List<Integer> getCalibX1Y1X2Y2() {
        List<Integer> calibList = new ArrayList<>();
        calibList.add(minX);
        calibList.add(minY);
        calibList.add(maxX);
        calibList.add(maxY);
        return calibList;
    }

    /**
     * Writes the six keys that parseJson reads, so the file round-trips through init. The whole
     * file is replaced with the current values, including the image size, which setCalib never
     * changes.
     */
    private boolean updateROIJsonFile() {
        try {
            JSONObject newRoiJson = new JSONObject();
            newRoiJson.put(MIN_X_KEY, minX);
            newRoiJson.put(MIN_Y_KEY, minY);
            newRoiJson.put(MAX_X_KEY, maxX);
            newRoiJson.put(MAX_Y_KEY, maxY);
            newRoiJson.put(IMAGE_WIDTH_KEY, imageWidth);
            newRoiJson.put(IMAGE_HEIGHT_KEY, imageHeight);
            FreshRecognitionUtils.writeJsonFile(jsonFile, newRoiJson);
            return true;
        } catch (JSONException | IOException e) {
            CLog.e("Update Local ROI file failed." + e.toString());
            return false;
        }
    }
}
