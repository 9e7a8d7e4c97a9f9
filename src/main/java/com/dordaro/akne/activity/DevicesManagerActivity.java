/*
 * Shows the devices of the first home in AppInforBean as a drag-sortable list, lets the user
 * reorder them, and sends the new order to the server before the screen finishes. Device names and
 * serial numbers sit in two parallel lists. onResume refills them, and the drop listener keeps
 * them in step. Tapping a row's image turns that device's serial number into a QR code shown in a
 * dialog. Leaving by the back image or the back key runs sortXiaoXins only when a drop has moved a
 * row; otherwise the screen simply finishes.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.dordaro.akne.CustomView.AddDeviceDialog;
import com.dordaro.akne.CustomView.RemindDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.adapter.XinSerManager.onSuccess;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.DialogRemindShowUtils;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理界面
 */
public class DevicesManagerActivity extends Activity implements OnClickListener
{
	ImageView backImageView;
	TextView titleTextView;
	DragSortListView dragSortListView;
	Activity activity;
	View mAddDeviceLayout;
	/**
	 * Display names of the first home's devices, in on-screen order; the adapter is built on this
	 * same list, so adapter remove and insert calls change it directly.
	 */
	ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Serial numbers parallel to arrayList: index i of both lists must describe the same device,
	 * which initListView and the drop listener both preserve.
	 */
	ArrayList<String> arrayList2 = new ArrayList<String>();

	private ArrayAdapter<String> adapter;

	boolean sortSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devices_manager);
		activity = this;
		initView();
		initDialog();
	}// onCreate

	@Override
	protected void onResume()
	{
		super.onResume();
		if (arrayList.size() > 0 || arrayList2.size() > 0)
		{
			// Cleared before refilling, otherwise every return to this screen would append the
			// devices a second time.
			arrayList.clear();
			arrayList2.clear();
		}
		initListView();
		sort();
	}// onResume

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		backImageView = (ImageView) findViewById(R.id.devicesManagerBackImage);
		titleTextView = (TextView) findViewById(R.id.devicesmamagerTitleTextView);
		dragSortListView = (DragSortListView) findViewById(R.id.devicesManagerListView);
		mAddDeviceLayout = findViewById(R.id.deviceManagerAddLayout);

		backImageView.setOnClickListener(this);
		mAddDeviceLayout.setOnClickListener(this);
	}// initView

	/**
	 * 初始化二维码弹出dialog
	 */
	Bitmap erweimaBitmap;
	Dialog erweimaDialog;
	ImageView erweimaImageView;
	TextView erweimaTextView;

	public void initDialog()
	{
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.dialog_circle, null);
		// Waiting dialog that sortXiaoXins shows while the new sort orders are sent.
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(view);

		View erweimaLayout = inflater.inflate(R.layout.erweima_image_dialog, null);
		erweimaDialog = new Dialog(this, R.style.dialog);
		erweimaDialog.setContentView(erweimaLayout);
		erweimaTextView = (TextView) erweimaLayout.findViewById(R.id.erweima_image_dialogTextView);
		erweimaImageView = (ImageView) erweimaLayout.findViewById(R.id.erweima_image_dialogImageView);

		erweimaDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The bitmap is freed on every dismiss, so each row click builds a new one through
				// createErWeiMaBitmap rather than reusing the old one.
				erweimaBitmap.recycle();
			}
		});
	}

	/**
	 * 初始化listview
	 */
	public void initListView()
	{
		if (AppInforBean.homes != null && AppInforBean.homes.size() > 0)
		{
			// Only homes.get(0) is read; with no homes both lists stay empty and the list shows no
			// rows.
			for (int i = 0; i < AppInforBean.homes.get(0).xiaoxins.size(); i++)
			{
				arrayList.add(AppInforBean.homes.get(0).xiaoxins.get(i).name);
				arrayList2.add(AppInforBean.homes.get(0).xiaoxins.get(i).sn);
			}// for
		}// if

		itemInflater = LayoutInflater.from(this);
		adapter = new ArrayAdapter<String>(this, R.layout.devices_manager_item, R.id.devicesManager_item_devicename, arrayList){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// A new row is inflated on every call; convertView is not reused.
				final View view = itemInflater.inflate(R.layout.devices_manager_item, null);

				ImageView deviceErWeiMaImageView = (ImageView) view.findViewById(R.id.devicesManager_item_deleteImageView);
				TextView deviceNameTextView = (TextView) view.findViewById(R.id.devicesManager_item_devicename);
				// Only the text before the first '#' is shown, e.g. "Lamp#2" displays as "Lamp",
				// while the QR dialog shows the full string.
				deviceNameTextView.setText(arrayList.get(position).split("\\#")[0]);
				deviceErWeiMaImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// position is captured when the row is built, so the serial used is the
						// one at that row when it was last drawn.
						erweimaBitmap = createErWeiMaBitmap(arrayList2.get(position));
						if (erweimaBitmap != null)
						{
							erweimaDialog.show();
							erweimaTextView.setText(arrayList.get(position) + "\n"+ arrayList2.get(position));
							erweimaImageView.setImageBitmap(erweimaBitmap);
						}//if
					}
				});
				
				// The row is returned as built: ArrayAdapter's getView would put the whole name,
				// separator suffix included, back into the name view.
				return view;
			}

		};
		dragSortListView.setAdapter(adapter);
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * listview 拖动更新位置
	 */
	private DropListener onDrop = new DropListener() {

		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				DragSortListView list = dragSortListView;
				// Moving from 0 to 2 in [A,B,C]: remove gives [B,C], and insert at 2 gives
				// [B,C,A]. arrayList2 gets the same remove and insert, so names and serials stay
				// paired.
				String item = adapter.getItem(from);
				adapter.remove(item);
				String item2 = arrayList2.get(from);
				arrayList2.remove(from);
				adapter.insert(item, to);
				arrayList2.add(to, item2);
				// Carries the single-choice checked state along with the moved row.
				list.moveCheckState(from, to);
				// Records that the order must be sent to the server when the user leaves.
				ifChange = true;
			}
		}
	};

	/**
	 * 根据home获得device 数组SortSeq
	 */
	LayoutInflater itemInflater;
	/**
	 * Original list index of the device at each display row, filled by sortXiaoXins and read once
	 * all replies have arrived.
	 */
	int[] indexs;

	public void sort()
	{
		if (AppInforBean.homes != null && AppInforBean.homes.size() > 0)
		{
			// Copies each device's sortseq into a local array and bubble-sorts it in ascending
			// order.
			int[] sort = new int[AppInforBean.homes.get(0).xiaoxins.size()];
			for (int i = 0; i < AppInforBean.homes.get(0).xiaoxins.size(); i++)
			{
				sort[i] = AppInforBean.homes.get(0).xiaoxins.get(i).sortseq;
			}// for

			// 开始排序sort
			for (int j = 0; j < sort.length; j++)
			{
				for (int k = 0; k < sort.length - 1; k++)
				{
					if (sort[k] > sort[k + 1])
					{
						// Swaps two adjacent entries with three XORs instead of a temporary
						// variable: with 5 and 3, the first becomes 6, the second 6^3=5, and the
						// first 6^5=3. This works because k and k+1 are different slots.
						sort[k] = sort[k] ^ sort[k + 1];
						sort[k + 1] = sort[k] ^ sort[k + 1];
						sort[k] = sort[k] ^ sort[k + 1];
					}// if
				}// for
			}// for
		}// if
	}// sort

	boolean ifChange = false;// listview位置是否发生了改变
	/**
	 * Set from the row count in sortXiaoXins and decremented on each reply; reaching zero triggers
	 * the final rebuild.
	 */
	int devicesCount = 0;// 尚未返回结果的请求数

	/**
	 * 更改xiaoxin sortseq
	 */
	public void sortXiaoXins()
	{
		newnewDialog.show();
		DisplayUtils.getLayoutParams(newnewDialog, this);
		TimeDownUtils.startTimeDown(newnewDialog);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// This thread runs independently of the replies. After five seconds it posts
					// message 1, and the handler closes the dialog and the screen whether or not
					// every reply has come back. With no devices it is the only way out.
					Thread.sleep(5000L);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();

		ShareUtils.setIfRefresh(this, true);// 通知刷新数据

		// One request is sent per row, so the counter starts at the number of rows.
		devicesCount = arrayList.size();
		indexs = new int[devicesCount];
		for (int i = 0; i < arrayList2.size(); i++)
		{
			String sn = arrayList2.get(i);
			int index = 0;
			// Looks up the device with this serial in the home's list. With no match, index stays
			// 0; with repeated serials, the last match wins.
			for (int j = 0; j < AppInforBean.homes.get(0).xiaoxins.size(); j++)
			{
				if (sn.equals(AppInforBean.homes.get(0).xiaoxins.get(j).sn))
				{
					index = j;
				}
			}
			indexs[i] = index;
			// The new sortseq is the 1-based display position, e.g. the third row is sent as "3".
			XinSerManager.setxiaoxin_sortseq(DevicesManagerActivity.this, ShareUtils.getUserId(this), AppInforBean.homes.get(0).homeid, AppInforBean.homes.get(0).xiaoxins.get(index).id, (i + 1) + "",
					new onSuccess() {
						@Override
						public void run(JSONObject result) throws JSONException
						{
							if (!result.getString("ret").equals("Ok"))
							{
								sortSuccess = false;
							}
							devicesCount--;
							if (devicesCount == 0)
							{
								// Rebuilds the device list in display order, since indexs[j] is
								// the original index of the device now at row j. The loop reads
								// one indexs entry per device, so it expects as many rows as
								// devices.
								for (int j = 0; j < AppInforBean.homes.get(0).xiaoxins.size(); j++)
								{
									changeDevices.add(AppInforBean.homes.get(0).xiaoxins.get(indexs[j]));
								}// for
								AppInforBean.homes.get(0).xiaoxins = changeDevices;

								DialogUtils.dissmissDialog(DevicesManagerActivity.this, newnewDialog);
								DevicesManagerActivity.this.finish();
							}
						}
					});
		}

	}// sortXiaoXins

	Dialog newnewDialog;
	List<Device> changeDevices = new ArrayList<Device>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// Message 1 comes only from the five-second thread started in sortXiaoXins.
				DialogUtils.dissmissDialog(DevicesManagerActivity.this, newnewDialog);
				DevicesManagerActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.devicesManagerBackImage:
			if (ifChange)
			{
				sortXiaoXins();
			} else
			{
				finish();
			}

			break;
		case R.id.deviceManagerAddLayout:// 弹出设备添加对话框
			if (!PresentHit.isFastClick()) {
            	// Skipped when PresentHit.isFastClick reports true, so quick repeated taps open
            	// only one dialog.
            	final AddDeviceDialog builder = new AddDeviceDialog(activity, R.style.dialog2);
        		builder.getWindow().getAttributes().gravity = Gravity.CENTER;
        		builder.getWindow().setWindowAnimations(R.anim.share_null);
        		
        		builder.show();
        		// The width is changed after show() and then applied through setAttributes, which
        		// stretches the dialog to the full screen width.
        		WindowManager m = activity.getWindowManager();
        		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        		WindowManager.LayoutParams p = builder.getWindow().getAttributes();  //获取对话框当前的参数值
        		p.width = d.getWidth();    //宽度设置为屏幕宽度


        		builder.getWindow().setAttributes(p);     //设置生效
        		
        		// The reminder appears only once, because the flag is cleared right after it is
        		// shown.
        		if (ShareUtils.getIsNewTwo(activity)) {
            		RemindDialog mRemindDialog =  new RemindDialog(activity, R.style.dialog, R.layout.adddeviceactivity_remind);
    				DialogRemindShowUtils.productRemindDialog(activity, mRemindDialog);
    				ShareUtils.setIsNewTwo(activity, false);//更改状态
				}
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键点击回调
	 */
	@Override
	public void onBackPressed()
	{
		// Same rule as the back image: a changed order is sent first, otherwise the screen simply
		// finishes.
		if (ifChange)
		{
			sortXiaoXins();
		} else
		{
			finish();
		}
	}// onBackPressed

	/**
	 * 生成二维码
	 * 
	 * @param string
	 *            生成的二维码所表示的字符串
	 * @return 二维码图片,字符串为空或生成失败时返回null
	 */
	public Bitmap createErWeiMaBitmap(String string)
	{
		try
		{
			if (string == null || "".equals(string) || string.length() < 1)
			{
				return null;
			}
			// 生成二维矩阵,编码时要指定大小,
			// 不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			int sizeWidth = 600;
			int sizeHeight = 600;
			BitMatrix matrix = new QRCodeWriter().encode(string, BarcodeFormat.QR_CODE, sizeWidth, sizeHeight, hints);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[sizeWidth * sizeHeight];
			for (int y = 0; y < sizeHeight; y++)
			{
				for (int x = 0; x < sizeWidth; x++)
				{
					if (matrix.get(x, y))
					{
						// Set modules become opaque black and unset ones opaque white. For
						// example, the pixel at x=5, y=2 lands at index 2*600+5=1205 in the
						// row-major array.
						pixels[y * sizeWidth + x] = 0xff000000;
					} else
					{
						pixels[y * sizeWidth + x] = 0xffffffff;
					}

				}
			}
			Bitmap bitmap = Bitmap.createBitmap(sizeWidth, sizeHeight, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, sizeWidth, 0, 0, sizeWidth, sizeHeight);
			return bitmap;
		} catch (WriterException e)
		{
			// An encoding failure falls through to the null return, which the row click checks
			// before it shows the dialog.
			e.printStackTrace();
		}
		return null;
	}
}// class
