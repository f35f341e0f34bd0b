/*
 * Keeps one lazily created data-access object that hands WeiboToken deletes by the "uid" column,
 * saves, full reads and column lookups to BaseProvide's generic helpers.
 */
package tv.garvoza.professional.model.database.provide;

import android.content.Context;

import java.util.List;

import tv.garvoza.professional.model.bean.WeiboToken;
import tv.garvoza.professional.model.database.base.BaseProvide;

public class WeiboTokenProvide extends BaseProvide{
	private static WeiboTokenProvide weiboTokenProvide;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static WeiboTokenProvide getInstance() {
		if (weiboTokenProvide == null)
			weiboTokenProvide = new WeiboTokenProvide();
		return weiboTokenProvide;
	}
	
	public void deleteByUID(Context context, String uid){
		super.delBeans(WeiboToken.class, context,"uid",uid);
	}
	
	public void addBean(Context context, WeiboToken weboToken){
		super.saveOrUpdateBean(WeiboToken.class, context, weboToken);
	}
	
	public List<WeiboToken> getAllBeans(Context context){
		return super.getAllBeans(WeiboToken.class, context);
	}
	
	/**
	 * key names the column and value what it is matched against; both go straight to
	 * getBeansByAttribute.
	 */
	public List<WeiboToken> getSelectBeans(Context context,String key,String value){
		return super.getBeansByAttribute(WeiboToken.class, context, key, value);
	}
}
