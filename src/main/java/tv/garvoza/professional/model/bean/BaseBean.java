/*
 * Base for ORMLite-persisted beans, holding a String id used as the primary key and a currentUser
 * column. It also provides a deep copy made through Java serialization and a debug string built by
 * reflection. Subclasses inherit both, so the copy and the text depend on each subclass's own
 * fields.
 */
package tv.garvoza.professional.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

@DatabaseTable
public class BaseBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 660247134904241826L;

	/**
	 * id=true makes this the ORMLite primary key column.
	 */
	@DatabaseField(id=true)
	private String id;
	@DatabaseField
	private String currentUser;

	/**深度克隆对象
	 * 
	 * @return 返回1.成功则返回克隆后的对象。2.失败则返回null
	 * */
	@Override
	public Object clone() {
		// Writes this object to an in-memory byte stream and reads it back, so every reachable
		// serializable field is copied and transient fields come back at their defaults. Any
		// exception yields null. The return in finally runs in every case, so callers get either
		// the copy or null and never an exception.
		Object obj = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (Exception e) {
			obj = null;
			return obj;
		} finally {
			return obj;
		}
	}

	/**
	 * ORMLite creates rows through a no-argument constructor.
	 */
	public BaseBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	/**<p>用于 对象打印调试</p>
	 *<pre>
	 * 采用反射获取对象属性名、对象属性值并返回
	 *</pre>
	 * */
	@Override
	public String toString() {
		// getDeclaredFields on the runtime class lists only that class's own fields, static ones
		// included, so a subclass's text leaves out the inherited id and currentUser. Each field
		// prints as {name:value} with no separator, e.g. {testName:abc}.
		Field[] fields = this.getClass().getDeclaredFields();
		StringBuffer objString = new StringBuffer();
		try {
			for (int i = 0; i < fields.length; i++) {
				Field currentField = fields[i];
				currentField.setAccessible(true);
				objString.append("{");
				objString.append(currentField.getName());
				objString.append(":");
				// Primitives are read with their typed getters; byte and short fall through to the
				// general get, which boxes them.
				if (currentField.getType() == int.class) {
					objString.append(currentField.getInt(this));
				} else if (currentField.getType() == long.class) {
					objString.append(currentField.getLong(this));
				} else if (currentField.getType() == boolean.class) {
					objString.append(currentField.getBoolean(this));
				} else if (currentField.getType() == char.class) {
					objString.append(currentField.getChar(this));
				} else if (currentField.getType() == double.class) {
					objString.append(currentField.getDouble(this));
				} else if (currentField.getType() == float.class) {
					objString.append(currentField.getFloat(this));
				} else {
					Object value = currentField.get(this);
					objString.append(value);
				}
				objString.append("}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objString.toString();
	}
}
