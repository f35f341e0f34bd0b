/*
 * ORMLite table bean that adds a testName column to the id and currentUser fields inherited from
 * BaseBean.
 */
package tv.garvoza.professional.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TestBean extends BaseBean {

	@DatabaseField
	private String testName;

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

}
