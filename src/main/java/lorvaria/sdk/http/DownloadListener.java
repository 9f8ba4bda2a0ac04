package lorvaria.sdk.http;

import java.io.File;

/**
 * 下载监听
 * 
 */
public class DownloadListener {

	/** 开始 */
	public void onStart() {}
	/** 成功 */
	public void onSuccess(File file) {}
	/** 进度 */
	public void onProgress(int progrss) {}
	/** 失败 */
	public void onFailure(File file) {}
	/** 完成 */
	public void onFinish() {}
}
