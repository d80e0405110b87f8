/*
 * Starts the camera, image gallery, video gallery or a crop screen from a host Activity and turns
 * the results into files. The host calls prepareCrop first if cropping is wanted, then takePhoto,
 * pickImage or pickVideo. It forwards every onActivityResult to handleResult on the same instance,
 * since cameraFile and cropFile persist between those calls. With cropping on, the first
 * handleResult starts the crop screen and returns null, and the crop's own result then returns
 * cropFile.
 */
package com.solrenor.brother.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solrenor.brother.libaray.cropimage.CropImageIntent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照或照片选择辅助
 */
@SuppressWarnings("deprecation")
public class PhotoPicker {
	/**
	 * Set only by prepareCrop; while true, photo and picked-image results are sent to cropping.
	 */
	private boolean cropEnabled;
	Activity activity;
	/**
	 * Holds the photo the camera writes or the file resolved from a gallery pick; it is also the
	 * crop source.
	 */
	private File cameraFile;
	/**
	 * Static and overwritten by every constructor, so all instances share the folder set last.
	 */
	private static String picDir;
	/**
	 * Crop output file; it stays null until prepareCrop runs.
	 */
	private File cropFile;

	public PhotoPicker(Context context){
		// The context must be an Activity, or this cast fails.
		activity = (Activity) context;
		picDir = context.getExternalFilesDir(null).getPath() + "/golfbrothers/pic/";
		File cacheFile = new File(picDir);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
	}
/*
* 开始裁剪图片
* */
	private void startCrop(Uri uri) {
		// Requests an 800 by 800 crop written to cropFile through a file URI; the result comes
		// back to handleResult under code 3024.
		CropImageIntent cropIntent = new CropImageIntent(800, 800, Uri.fromFile(cropFile));
		cropIntent.setOutlineColor(0xff03a9f4);
		cropIntent.setSourceImage(uri);
		activity.startActivityForResult(cropIntent.getIntent(activity), 3024);//3024 裁剪图片请求码
	}

	/**
	 * 处理Activity返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public File handleResult(int requestCode, int resultCode, Intent data) {
		// 结果码不是成功时直接返回
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
        File file=null;
		// Failures inside a case show a toast and break, leaving file null; caught exceptions are
		// printed and also yield null, as does an unknown request code.
		switch (requestCode) {
			case 3021://选择图片请求码
				try {
					if (data == null) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",
								Toast.LENGTH_SHORT).show();
						break;
						 
					}
					Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
					if (selectedImage == null) {
                        Toast.makeText(activity, "获取图片或视频失败，请重试.",
                                Toast.LENGTH_SHORT).show();
						break;
					}
					// Turns the content URI into a filesystem path through the MediaStore DATA
					// column; a null cursor or a missing column lands in the catch and returns
					// null without a toast.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = activity.getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
					cursor.moveToFirst();
					
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex); // 获取照片路径
					cursor.close();
					// 当选择的图片不为空的话，在获取到图片的途径

					cameraFile = new File(picturePath);
					
					if (!cameraFile.exists()) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Cropping returns null for now; the cropped file arrives later with request
					// code 3024.
					if(cropEnabled){
						startCrop(Uri.fromFile(cameraFile));
						return null;
					}
					file = cameraFile;

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case  3022://拍照请求码
				try {
					// cameraFile was set by takePhoto on this same instance; a new instance would
					// see null and report failure.
					if (cameraFile == null || !cameraFile.exists()) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",Toast.LENGTH_SHORT).show();
						break;
					}
					if(cropEnabled){
						startCrop(Uri.fromFile(cameraFile));
						return null;
					}
					file = cameraFile;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3023:
				try {
					if (data == null) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",
								Toast.LENGTH_SHORT).show();
						break;
					}
					Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
					if (selectedImage == null) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Video picks resolve their path the same way as images but never go through
					// cropping.
					String[] filePathColumn = {MediaStore.Video.Media.DATA};
					Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex); // 获取照片路径
					cursor.close();
					cameraFile = new File(picturePath);
					if (!cameraFile.exists()) {
						Toast.makeText(activity, "获取图片或视频失败，请重试.",
								Toast.LENGTH_SHORT).show();
						break;
					}
					file = cameraFile;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3024://裁剪请求码
				try {
					// cropFile exists only if the crop screen actually wrote its output.
					if (cropFile == null || !cropFile.exists()) {
						Toast.makeText(activity, "获取图片失败，请重试.", Toast.LENGTH_SHORT).show();
						break;
					}
					file = cropFile;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
		}
		return file;
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// Names the file by the current second, as gb-<yyyy-MM-dd-HH-mm-ss>.jpg, so two photos
		// taken in the same second share a path. The camera app writes to EXTRA_OUTPUT, which from
		// Android 7.0 is a FileProvider URI.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
		cameraFile = new File(picDir + "gb-" + dateFormat.format(new Date())
				+ ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本>=24，即：Build.VERSION.SDK_INT >= 24
			imageUri = FileProvider.getUriForFile(activity, "com.solrenor.brother.fileprovider", cameraFile);//在AndroidManifest中的android:authorities值
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			imageUri = Uri.fromFile(cameraFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);

		try {
			activity.startActivityForResult(intent, 3022);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtil.showMessage(activity, "没有合适的相机设备!");
		}
	}

	/**
	 * 从相册选择照片
	 */
	public void pickImage() {
		// The image URI is given to the constructor and again with a MIME type, because
		// setDataAndType replaces the data set earlier.
		Intent intent = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try{
			activity.startActivityForResult(intent, 3021);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtil.showMessage(activity, "没有找到相册!");
		}
	}

	/**
	 * 从相册选择视频
	 */
	public void pickVideo() {
		// Results return under code 3023 and handleResult never crops them.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		try {
			activity.startActivityForResult(intent, 3023);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtil.showMessage(activity, "没有找到相册!");
		}
	}


	/**
	 * 准备裁剪
	 */
	public void prepareCrop(boolean cropEnable) {
		// Must run before the pick or photo that should be cropped. It sets the flag and names a
		// fresh output file, gb-crop-<timestamp>.jpg, in the picture folder, creating that folder
		// if needed. Passing false still names a crop file but turns cropping off.
		this.cropEnabled=cropEnable;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		String dir =  activity.getExternalFilesDir(null).getPath()+ "/golfbrothers/pic/";
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String name = "gb-crop-" + dateFormat.format(new Date()) + ".jpg";
		cropFile = new File(dir + name);
	}
}
