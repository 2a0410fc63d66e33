/*
 * Shows a forum thread in a ListView: one row per post item, in seven row kinds picked from each
 * bean's itemType, plus a header with the title and an ad gallery. The constructor reads the image
 * on/off and text-size settings once. setHeaderView asks AdService for ads, then creates or
 * refreshes the gallery adapter; notifyList swaps in new post data. getView reuses rows through
 * per-kind holders kept in each view's tag. Image rows tag their ImageView with the image URL, so
 * async load callbacks can find that view through findViewWithTag on the list. Taps open the image
 * browser, the author's profile or an ad link, and myGc stops the ad timer.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1090.ImageBrowseActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.UserInfoActivity;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.AdService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.view.AdGallery;

/**
 * The adapter is also the ad gallery's item listener, registered in setHeaderView, so onItemClick
 * only runs once the gallery exists and adAdapter has been set by the ad callback.
 */
public class ThreadDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext=null;
	/**
	 * Null means no rows: getCount returns 0 and getItem returns null, so getView is never asked
	 * for a row.
	 */
	private PostDetialListBean mData=null;
	private AdGalleryAdapter adAdapter=null;
	private AdGallery adGallery=null;
	/**
	 * Set to false only when the stored "img_on_off" setting is exactly "false"; any other or
	 * missing value keeps pictures on. It gates only row kinds 3 and 6, not GIF rows.
	 */
	private boolean isShowImg=true;
	/**
	 * "h" and "l" select the large and small dimens in setTxSize; any other value, including the
	 * default "m", falls through to medium.
	 */
	private String tx_size="m";
	/**
	 * One displayer is shared by every row, for both loaded bitmaps and the failure drawables.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	/**
	 * Values 0 to 6 match itemType 0 to 6 one for one, and each must stay below getViewTypeCount,
	 * since the ListView uses them as recycler indices.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;
	private final int TYPE_6 = 5;
	private final int TYPE_7 = 6;
	
	private LayoutInflater mInflater = null;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	/**
	 * Kept so load callbacks can look a row up by its URL tag; a row scrolled off or rebound to
	 * another URL is not found and is left alone.
	 */
	private ListView lv;

	public ThreadDetailAdapter(Context context, PostDetialListBean data,ListView listView){
		mContext=context;
		mData=data;
		lv=listView;
		mInflater = LayoutInflater.from(mContext);
		// Read once here, so a change to the setting only takes effect in a new adapter.
		if( "false".equals(CommonUtil.getSetUpInfo(mContext,"img_on_off") )){
			isShowImg=false;
		}
		tx_size=CommonUtil.getDetailTxContentSize(mContext);

		//添加自定义配置
		asyncLoader.initImageLoader(mContext);
	}

	
	
	/**
	 * 设置帖子详情的头View
	 * @param headView  头帖正文主题view
	 * @param postTitle  帖子标题
	 * @param mHandler  UI处理handler,用来处理广告轮番的
	 */
	public void setHeaderView(LinearLayout headView,String postTitle,Handler mHandler){
		// The "title" tag must be set before setTxSize, which picks the title dimens from that
		// tag.
		TextView post_title = (TextView)headView.findViewById(R.id.postlist_top);   
		adGallery=(AdGallery)headView.findViewById(R.id.ad_gallery);
		// The gallery stays hidden until the ad callback brings at least one ad.
		adGallery.setVisibility(View.GONE);
		adGallery.setSpacing(10);
		adGallery.setOnItemClickListener(this);
		post_title.setTag("title");
		setTxSize(post_title);
		post_title.setText(postTitle);
		
		//帖子广告显示
		AdService adService=AdService.getInstance();
		adService.initService(mContext);
		adService.showAdData(mHandler,false,"1",new AdService.AdDataCallback() {
			@Override
			public void getAdData(AdListBean adListBean) {
				// With no gallery, a null list or zero ads, the gallery is left as it was: hidden
				// on first load, or still showing earlier ads.
				if(adGallery!=null && (adListBean!=null && adListBean.getData()!=null) && adListBean.getData().size()>=1 ){
					//广告显示
					if(adAdapter==null){
						adGallery.setVisibility(View.VISIBLE);
						adAdapter=new AdGalleryAdapter(mContext, adListBean.getData(), adGallery, (float)1/6);
						adGallery.setAdapter(adAdapter);
						//设置到中间区域，让其能循环无限滑动
						adGallery.setSelection(adListBean.getData().size()*100000000);
					}else{
						adAdapter.notifyData(adListBean.getData());
						//设置到中间区域，让其能循环无限滑动
						adGallery.setSelection(adListBean.getData().size()*100000000);
					}
					//设置广告轮播的问题
					if("1".equals(adListBean.getIsscroll())){
						adAdapter.setTimer(mHandler);
					}else{
						adAdapter.timerCancle();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * 帖子内容数据变化
	 * @param detailList  详情界面内容数据
	 */
	public void notifyList(PostDetialListBean detailList){
		// Only a non-null list triggers a redraw; passing null just empties mData.
		mData=detailList;
		if(mData!=null){
			this.notifyDataSetChanged();
		}	
	}

	@Override
	public int getCount() {
		// The row count is the size of forummsginfo, so one bean maps to one row.
		return mData!=null ? mData.getForummsginfo().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData!=null ? mData.getForummsginfo().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; nothing in this adapter reads item ids.
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		LogUtil.e("getItemViewType--position:",position+"");
		// A null bean or an itemType outside 0 to 6 falls back to TYPE_2, the plain text row; for
		// example, itemType 9 is drawn as text.
		ThreadDetailBean tdBean = (ThreadDetailBean)getItem(position);
		int type = TYPE_2;
		if(tdBean == null){
			LogUtil.e("getItemViewType--tdBean:","tdBean == null");
		}else{
			int itemType = tdBean.getItemType();
			if(itemType == 0){
				type=TYPE_1;
			}else{
				if(itemType == 1){
					type=TYPE_2;
				}else{
					if(itemType == 2){
						type=TYPE_3;
					}else{
						if(itemType == 3){
							type=TYPE_4;
						}else{
							if(itemType == 4){
								type=TYPE_5;
							}else{
								if(itemType == 5){
									type=TYPE_6;
								}else{
									if(itemType == 6){
										type=TYPE_7;
									}
								}
							}
						}
					}
				}
			}
		}
		return type;
	}
	
   @Override
   public int getViewTypeCount(){
       // Must exceed the largest value getItemViewType returns, which is TYPE_7 = 6.
       return 7;
   }


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder1 viewholder1 = null;
		ViewHolder2 viewholder2 = null;
		ViewHolder3 viewholder3 = null;
		ViewHolder4 viewholder4 = null;
		ViewHolder5 viewholder5 = null;
		ViewHolder6 viewholder6 = null;
		ViewHolder7 viewholder7 = null;
		// The type is computed first because the ListView hands back only a convertView of the
		// same type, which the tag casts in the else branch rely on.
		int type = getItemViewType(position);
		if (view == null) {
			switch(type){
			case TYPE_1:
				viewholder1=new ViewHolder1();
				view = mInflater.inflate(R.layout.view_holder_1, null);
				viewholder1.personImage = (ImageView)view.findViewById(R.id.personal_pic); 
				viewholder1.username =(TextView)view.findViewById(R.id.personal_name);      
				viewholder1.time =(TextView) view.findViewById(R.id.post_time);  
				viewholder1.floor=(TextView) view.findViewById(R.id.floor);
				view.setTag(viewholder1);
				break;
			case TYPE_2:
				viewholder2=new ViewHolder2();
				view = mInflater.inflate(R.layout.view_holder_2, null);
				viewholder2.viewHolder2=(LinearLayout)view.findViewById(R.id.view_hold_2);
				viewholder2.content = (TextView)view.findViewById(R.id.content); 			
				view.setTag(viewholder2);
				break;
			case TYPE_3:
				viewholder3=new ViewHolder3();
				view = mInflater.inflate(R.layout.view_holder_3, null);
				viewholder3.viewHolder3=(LinearLayout)view.findViewById(R.id.view_hold_3);
				viewholder3.img=(ImageView)view.findViewById(R.id.img);
				view.setTag(viewholder3);
				break;
			case TYPE_4:
				viewholder4=new ViewHolder4();
				view = mInflater.inflate(R.layout.view_holder_4, null);
				viewholder4.viewHolder4=(LinearLayout)view.findViewById(R.id.view_hold_4);
				viewholder4.gif=(ImageView)view.findViewById(R.id.gif);
				view.setTag(viewholder4);
				break;
			case TYPE_5:
				viewholder5=new ViewHolder5();
				view = mInflater.inflate(R.layout.view_holder_5, null);
				viewholder5.viewHolder5=(LinearLayout)view.findViewById(R.id.view_hold_5);
				viewholder5.content = (TextView)view.findViewById(R.id.content); 			
				view.setTag(viewholder5);
			    break;
			case TYPE_6:
				viewholder6=new ViewHolder6();
				view = mInflater.inflate(R.layout.view_holder_6, null);
				viewholder6.viewHolder6=(LinearLayout)view.findViewById(R.id.view_hold_6);
				viewholder6.img=(ImageView)view.findViewById(R.id.img);
				view.setTag(viewholder6);
				break;
			case TYPE_7:
				viewholder7=new ViewHolder7();
				view = mInflater.inflate(R.layout.view_holder_7, null);
				viewholder7.viewHolder7=(LinearLayout)view.findViewById(R.id.view_hold_7);
				viewholder7.gif=(ImageView)view.findViewById(R.id.gif);
				view.setTag(viewholder7);
				break;			
			}
		} else {
			switch(type){
			case TYPE_1:
				viewholder1 = (ViewHolder1) view.getTag();
				break;
			case TYPE_2:
				viewholder2 = (ViewHolder2) view.getTag();
				break;
			case TYPE_3:
				viewholder3 = (ViewHolder3) view.getTag();
				break;
			case TYPE_4:
				viewholder4 = (ViewHolder4) view.getTag();
				break;
			case TYPE_5:
			    viewholder5 = (ViewHolder5) view.getTag();
			    break;
			case TYPE_6:
				viewholder6 = (ViewHolder6) view.getTag();
				break;
			case TYPE_7:
				viewholder7 = (ViewHolder7) view.getTag();
				break;			
			}
		}
		
		
		// Read straight from mData, which getCount has already shown to be non-null for any
		// position the list asks for.
		ThreadDetailBean threadBean = mData.getForummsginfo().get(position);		
		switch(type){
		case TYPE_1:
			setTxSize(viewholder1.username);
			setTxSize(viewholder1.time);
			setTxSize(viewholder1.floor);
			viewholder1.username.setText(threadBean.getAuthor());
			viewholder1.time.setText(threadBean.getDateline());
			viewholder1.floor.setText(threadBean.getFloor());
			// The URL tag and the default icon are set before loading, so a recycled row never
			// shows the previous author's picture while the new one loads.
			viewholder1.personImage.setTag(threadBean.getAvatarUrl());
			viewholder1.personImage.setImageResource(R.drawable.default_user_icon);		
			
			// A non-null return is shown at once. Otherwise the listener shows the bitmap later,
			// but only on a view that still carries this URL as its tag.
			Bitmap headPicBitmap = asyncLoader.imageLoader(threadBean.getAvatarUrl(),false,0,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
					ImageView iv = (ImageView)lv.findViewWithTag(imageUri);
					if(iv != null){
						displayer.display(loadedImage, iv);
					}
				}
			});
			if (headPicBitmap != null){
				displayer.display(headPicBitmap, viewholder1.personImage);
			}
			// A new listener is made on every bind, so the click always follows the post now in
			// the row.
			viewholder1.personImage.setOnClickListener(new UserImgOnClickListener(threadBean.getUserSpaceUrl())); 
			break;
		case TYPE_2:
			// With no type bean, the recycled TextView keeps its earlier text and size.
			if(threadBean.getPdTypeBean()!=null){
				viewholder2.content.setLineSpacing(0, 1.2f);
				viewholder2.content.setText(threadBean.getPdTypeBean().getMsg());
				// The plain "content" tag makes setTxSize use the content dimens. The reply URL
				// goes under a separate key, so it does not replace that tag.
				viewholder2.content.setTag("content");
				setTxSize(viewholder2.content);
				viewholder2.content.setTag(R.id.thread_detail_view_item_long_click_listener, threadBean.getReplyUrl());
			}
			break;
		case TYPE_3:
		case TYPE_6:
			// Type 6 is bound as a picture like type 3. With images turned off, the row keeps
			// whatever its layout shows, and no URL or loader is attached.
			ImageView img = type == TYPE_3 ? viewholder3.img : viewholder6.img;
			if(isShowImg){
				final PostDetailTypeBean ptBean=threadBean.getPdTypeBean();
				// The URL tag serves two readers: the click handler reads it back as the image to
				// open, and the load callbacks use it to find the row.
				img.setTag(ptBean.getMsg());
				
				img.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String imgUrl=(String)v.getTag();
						Intent intent = new Intent(mContext,ImageBrowseActivity.class);	
						Bundle bundle = new Bundle();  
						bundle.putString("imgUrl", imgUrl);
						// The whole thread's image list goes along with the tapped URL, so the
						// browser can page through every picture.
						bundle.putSerializable("imgList", mData.getImgList());
						intent.putExtras(bundle);
						((Activity)mContext).startActivityForResult(intent, 318);
						((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
					}	
				});
				
				
				// The loading drawable replaces whatever a recycled row showed before the new
				// bitmap arrives.
				img.setImageResource(R.drawable.img_loading);						
					
					Bitmap imgBitmap = asyncLoader.imageLoader(ptBean.getMsg(), true,new SimpleImageLoadingListener(){

						@Override
						public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
							ImageView iv = (ImageView)lv.findViewWithTag(imageUri);
							if(iv != null){
									displayer.display(loadedImage, iv);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								FailReason failReason) {
							// On failure the fail drawable goes only to a view still tagged with
							// this URL.
							ImageView iv = (ImageView)lv.findViewWithTag(imageUri);
							if(iv != null){
								displayer.display(R.drawable.loading_fail, iv);
							}
						}		
					});
					if(imgBitmap != null){
						displayer.display(imgBitmap, img);
					}

			}
			break;
		case TYPE_4:
		case TYPE_7:
			// GIF rows, types 4 and 7, ignore the image on/off setting and always load.
			ImageView gif = type == TYPE_4 ? viewholder4.gif : viewholder7.gif;
			// The GIF URL is tagged and a GIF-specific placeholder is set, so a failed load shows
			// gif_loading_fail rather than the picture-row drawable.
			final PostDetailTypeBean ptBean4=threadBean.getPdTypeBean();
			gif.setTag(ptBean4.getMsg());
			gif.setImageResource(R.drawable.gif_loading);
			Bitmap gifBitmap = asyncLoader.imageLoader(ptBean4.getMsg(), false, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
					ImageView iv = (ImageView)lv.findViewWithTag(imageUri);
					if(iv != null){
						displayer.display(loadedImage, iv);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri,
						FailReason failReason) {
					ImageView iv = (ImageView)lv.findViewWithTag(imageUri);
					if(iv != null){
						displayer.display(R.drawable.gif_loading_fail, iv);
					}
				}
				
			} );
			if(gifBitmap != null){
				displayer.display(gifBitmap, gif);
			}	
			break;
		case TYPE_5:
			if(threadBean.getPdTypeBean()!=null){
				viewholder5.content.setLineSpacing(0, 1.2f);
				viewholder5.content.setText(threadBean.getPdTypeBean().getMsg());
				// "block_content" matches neither "title" nor "content" in setTxSize, so kind 5
				// text uses the general dimens, unlike kind 2.
				viewholder5.content.setTag("block_content");
				setTxSize(viewholder5.content);
				viewholder5.content.setTag(R.id.thread_detail_view_item_long_click_listener, threadBean.getReplyUrl());
			}
			break;
		}
		return view;
	}
	
	
	
	/**
	 * Carries the author's space URL captured at bind time, so a tap opens the post's author even
	 * after the row is recycled.
	 */
	private class UserImgOnClickListener implements View.OnClickListener{
		private String userSpaceUrl;
		
		public UserImgOnClickListener(String userSpaceUrl){
			this.userSpaceUrl=userSpaceUrl;
		}
		
		@Override
		public void onClick(View v) {
			// Only an exactly empty URL shows the "no visitor info" toast; a null URL fails this
			// test and still starts the profile screen.
			if(!"".equals(userSpaceUrl)){
				Intent uiIntent = new Intent(mContext,UserInfoActivity.class);		
				uiIntent.putExtra("userSpaceUrl", userSpaceUrl);
				mContext.startActivity(uiIntent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}else{
				Toast.makeText(mContext, R.string.no_visitor_info, Toast.LENGTH_SHORT).show();
			}
		}		
	}
	
	/********view container*************************/
	public class ViewHolder1 {
		public LinearLayout viewHolder1;
		public ImageView personImage;
		public TextView username;
		public TextView time;
		public TextView floor;
	} 
	
	/**
	 * Holders 2 and 5, 3 and 6, and 4 and 7 have the same shape but stay separate classes, so each
	 * row's tag cast matches its own view type.
	 */
	public class ViewHolder2 {
		public LinearLayout viewHolder2;
		public TextView content;
	} 
	
	public class ViewHolder3 {
		public LinearLayout viewHolder3;	
		public ImageView img ;
	} 
	
	public class ViewHolder4 {
		public LinearLayout viewHolder4;	
		public ImageView gif ;
	} 
	
	public class ViewHolder5 {
		public LinearLayout viewHolder5;
		public TextView content;
	} 
	
	
	public class ViewHolder6 {
		public LinearLayout viewHolder6;	
		public ImageView img ;
	} 
	
	public class ViewHolder7 {
		public LinearLayout viewHolder7;	
		public ImageView gif ;
	} 
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the gallery, so the item is read from the same adapter the
		// gallery displays. The ad is counted before its link is opened, whether or not the link
		// opens.
		AdBean ad=(AdBean)adAdapter.getItem(position);
		//对广告计数显示进行计数
		AdService.getInstance().postAdCount(ad.getAdID());
		Uri uri = null;
		try {
			uri = Uri.parse(ad.getWebUrl()); 
		} catch (NullPointerException e) {
			// An ad with no web url has nothing to open.
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);     
		try{
			// Tries the stock browser first. If it is not installed, an implicit VIEW intent lets
			// the system pick a handler; with no handler at all the tap opens nothing.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			mContext.startActivity(intent);
		}catch(ActivityNotFoundException anfe){
			// A fresh intent is needed because the first one was pinned to a class name by
			// setClassName.
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
			try{
				mContext.startActivity(intent2);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
			anfe.printStackTrace();
		}
		
	}
	
	/**
	 * The TextView's tag picks the dimen family (title, content, or general) and tx_size picks the
	 * size. For example, tag "block_content" with tx_size "h" gets h_ts. getDimension returns
	 * pixels, so COMPLEX_UNIT_PX applies them without scaling again.
	 */
	private void setTxSize(TextView tv){
		if("title".equals(tv.getTag())){
			if("h".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_h_ts));
			}else if("l".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_l_ts));
			}else{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_m_ts));
			}		
		}else if("content".equals(tv.getTag())){
			if("h".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_h_ts));
			}else if("l".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_l_ts));
			}else{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_m_ts));
			}	
		}else{
			if("h".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.h_ts));
			}else if("l".equals(tx_size)){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.l_ts));
			}else{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.m_ts));
			}	
		}	
	}


	public String getTx_size() {
		return tx_size;
	}



	/**
	 * Changes only the field: rows pick up the new size on their next bind through setTxSize, and
	 * the header title keeps the size set in setHeaderView.
	 */
	public void setTx_size(String tx_size) {
		this.tx_size = tx_size;
	}
	
	//释放资源
	public void myGc(){
		// Cancelling the timer stops further ad scrolling on the handler. If the ad callback runs
		// afterwards, it builds a new gallery adapter because adAdapter is null.
		if(adAdapter!=null){
			adAdapter.timerCancle();
			adAdapter=null;
		}
		// System.gc only asks the VM to collect; it may do nothing.
		System.gc();
	}




}
