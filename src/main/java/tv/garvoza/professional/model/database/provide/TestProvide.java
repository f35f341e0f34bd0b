/*
 * Keeps one lazily created data-access object that hands TestBean deletes by the "testName"
 * column, saves and full reads to BaseProvide's generic helpers.
 */
package tv.garvoza.professional.model.database.provide;

import android.content.Context;

import java.util.List;

import tv.garvoza.professional.model.bean.TestBean;
import tv.garvoza.professional.model.database.base.BaseProvide;

public class TestProvide extends BaseProvide{
	private static TestProvide testProvide;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static TestProvide getInstance() {
		if (testProvide == null)
			testProvide = new TestProvide();
		return testProvide;
	}
	
	public void deleteByName(Context context, String domainName){
		super.delBeans(TestBean.class, context,"testName",domainName);
	}
	
	public void addBean(Context context, TestBean test){
		super.saveOrUpdateBean(TestBean.class, context, test);
	}
	
	public List<TestBean> getAllBeans(Context context){
		return super.getAllBeans(TestBean.class, context);
	}
}
