package vpop.comm.egyablak.kkk.stax;

import java.util.ArrayList;
import java.util.List;

/**
 * Egy Transformation tag: a transzformáció neve (pl. Base64Data, Compression) és
 * a TransformationParameter elemei, a dokumentumbeli sorrendben.
 */
public class TransformationTag {

	private String name;
	private List<TransformationParameterTag> parameters = new ArrayList<TransformationParameterTag>();

	public TransformationTag() {
	}

	public TransformationTag(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParameter(String name, String value) {
		parameters.add(new TransformationParameterTag(name, value));
	}

	/**
	 * The first parameter with this name, or null if there is none.
	 */
	public TransformationParameterTag getParameterByName(String name) {
		for (TransformationParameterTag parameter : parameters) {
			if (name.equals(parameter.getName())) {
				return parameter;
			}
		}
		return null;
	}

	public String toString() {
		return "TransformationTag[name=" + name + ", parameters=" + parameters + "]";
	}

	/**
	 * Egy TransformationParameter: név és szöveges érték (null, ha üres).
	 */
	public static class TransformationParameterTag {

		private String name;
		private String value;

		public TransformationParameterTag(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String toString() {
			return name + "=" + value;
		}
	}
}
