package testtree;

import java.util.List;

import persister.PersisterFactory;

/**
 * Komplexe Entscheidung: der Zweig wird betreten, wenn alle Teilbedingungen erfüllt sind.
 * Bedingung (Attribut "condition"): Teilbedingungen durch ";" getrennt, jede in der Form
 * "ItemNr:Min-Max" (oder "ItemNr:Wert"); erfüllt, wenn eine Antwort auf einen Frageknoten mit
 * diesem Item im Bereich liegt (beide Grenzen einschließlich). Eine leere Bedingung ist immer
 * erfüllt.
 */
public class ComplexDecisionNode extends DecisionNode {

	/** Bedingung, z.B. "3:1-2;5:4" */
	public String condition = "";

	public ComplexDecisionNode() {
		super();
	}

	public ComplexDecisionNode(PersisterFactory pf, String name) {
		super(pf, name);
	}

	public boolean isConditionFulfilled() {
		if (condition == null || condition.trim().length() == 0)
			return true;
		String[] parts = condition.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0)
				continue;
			if (!isPartFulfilled(part))
				return false;
		}
		return true;
	}

	private boolean isPartFulfilled(String part) {
		try {
			int colon = part.indexOf(':');
			long itemNo = Long.parseLong(part.substring(0, colon).trim());
			String range = part.substring(colon + 1).trim();
			double min, max;
			int dash = range.indexOf('-', 1); // ein führendes "-" gehört zur Zahl
			if (dash > 0) {
				min = Double.parseDouble(range.substring(0, dash).trim().replace(',', '.'));
				max = Double.parseDouble(range.substring(dash + 1).trim().replace(',', '.'));
			} else {
				min = max = Double.parseDouble(range.replace(',', '.'));
			}
			List<BaseNode> questions = ((BaseNode) getRoot()).findNodes(QuestionNode.class);
			for (BaseNode b : questions) {
				if (b.getTreeNode() == null || b.getTreeNode().dbItemNo != itemNo)
					continue;
				double[] values = getAnsweredValues((QuestionNode) b);
				if (values == null)
					continue;
				for (int i = 0; i < values.length; i++) {
					if (min <= values[i] && values[i] <= max)
						return true;
				}
			}
		} catch (RuntimeException e) {
			System.err.println("Ungültige Bedingung '" + part + "' in Knoten " + name + ": " + e);
		}
		return false;
	}

	protected void refreshMapFromAttributes() {
		attributeMap.put("condition", condition == null ? "" : condition);
	}

	protected void refreshAttributesFromMap() {
		condition = getStringAttribute("condition", "");
	}

	public String getToolTipText() {
		return name + (condition == null || condition.length() == 0 ? "" : " [" + condition + "]");
	}
}
