/*
 * Holds the on/off switches and German dialog texts that decide which menus, tabs, clear-text
 * columns and features an edition of the application offers, plus seven ready-made instances, one
 * per edition type. Construction runs in three steps: field initializers set most flags to true
 * and leave the cfg menu flags false, cfgMenuDefaults fills in the menu flags, and then a preset
 * chosen by the enum type is applied. Every preset except the AMBOS_FULL and STANDALONE_FULL cases
 * builds on presetAmbosShort, which itself resets the menu defaults, so any edition-specific menu
 * change has to come after it. After construction every flag can be changed through a public
 * setter, while the finished-window texts are changed only by presetQuamOs.
 */
package ralritix;

public class FeatureSet {
	/**
	 * Each constant is one shared object, so a setter called on it changes the settings seen by
	 * every piece of code that holds that constant.
	 */
	public static final FeatureSet STANDALONE_FULL = new FeatureSet(FeatureSetType.STANDALONE_FULL); 				
	public static final FeatureSet STANDALONE_SHORT = new FeatureSet(FeatureSetType.STANDALONE_SHORT); 
	public static final FeatureSet AMBOS_SHORT = new FeatureSet(FeatureSetType.AMBOS_SHORT); 
	public static final FeatureSet AMBOS_FULL = new FeatureSet(FeatureSetType.AMBOS_FULL); 
	public static final FeatureSet TESTOS = new FeatureSet(FeatureSetType.TESTOS);
	public static final FeatureSet QUAMOS = new FeatureSet(FeatureSetType.QUAMOS);
	public static final FeatureSet DIPS = new FeatureSet(FeatureSetType.DIPS);
	
	/**
	 * Declared package-private, so code outside the package cannot name these values and gets
	 * feature sets through the seven constants.
	 */
	enum FeatureSetType {STANDALONE_FULL, STANDALONE_SHORT, AMBOS_SHORT, AMBOS_FULL, TESTOS, QUAMOS, DIPS}
	
	
	/**
	 * Field initializers like this one run before the constructor body, wherever they appear in
	 * the class, so the presets called from the constructor overwrite these true defaults rather
	 * than being overwritten by them.
	 */
	private boolean spssShortNameEnabled = true;

	public boolean isMenuExtendedEdition() {
		return menuExtendedEdition;
	}


	public void setMenuExtendedEdition(boolean menuExtendedEdition) {
		this.menuExtendedEdition = menuExtendedEdition;
	}


	public boolean isSpssShortNameEnabled() {
		return spssShortNameEnabled;
	}


	public void setSpssShortNameEnabled(boolean spssShotNameEnabled) {
		this.spssShortNameEnabled = spssShotNameEnabled;
	}


	public void setMenuAdvancedFunctions(boolean menuAdvancedFunctions) {
		this.menuAdvancedFunctions = menuAdvancedFunctions;
	}


	public boolean isMenuAdvancedFunctions() {
		return menuAdvancedFunctions;
	}


	private boolean menuExtendedEdition = true;

	
	private boolean menuAdvancedFunctions = true;

	/**
	 * presetAmbosShort leaves only tab 1 visible; the full editions keep all three tabs on.
	 */
	private boolean showItemClearTextTab1 = true;
	private boolean showItemClearTextTab2 = true;
	private boolean showItemClearTextTab3 = true;
	
	// font sizes
	private boolean fontSizes = true;
	
	// sustain answer from other test
	private boolean sustainAnswerFromOtherTest = true;
	
	/**
	 * Defaults used by every edition except QUAMOS, which replaces the title and OK button caption
	 * with "Ende".
	 */
	private String testFinishedWindowButtonCorrect = "Korrigieren";
	private String testFinishedWindowButtonOk = "Testende";
	private String testSuspendButton = "Unterbrechen";
	
	private String  testFinishedWindowText =  
			"Hiermit sind alle Fragen dieses Tests beantwortet. Vielen Dank.\n" + 
			"Der Test wird in %d Sekunden beendet.\n" +
			"Möchten Sie die letzte Antwort korrigieren, so wählen Sie mit der Maus \"Korrigieren\".";
	private String testFinishedWindowTitle = "Testende"; 
	
	public String getTestFinishedWindowButtonCorrect() {
		return testFinishedWindowButtonCorrect;
	}
	
	public String getTestFinishedWindowButtonOk() {
		return testFinishedWindowButtonOk;
	}
	
	public String getTestFinishedWindowText() {
		return testFinishedWindowText;
	}
	
	public String getTestFinishedWindowTitle() {
		return testFinishedWindowTitle;
	}

	/**
	 * These four setters are private, so outside code can read the finished-window texts but
	 * cannot change them.
	 */
	private void setTestFinishedWindowButtonCorrect(String text) {
		testFinishedWindowButtonCorrect = text;
	}

	private void setTestFinishedWindowButtonOk(String text) {
		testFinishedWindowButtonOk = text;
	}

	// the text is a format string, %d receives the remaining seconds
	private void setTestFinishedWindowText(String text) {
		testFinishedWindowText = text;
	}

	private void setTestFinishedWindowTitle(String text) {
		testFinishedWindowTitle = text;
	}
	
	public boolean isShowTreeJump() {
		return showTreeJump;
	}


	public void setShowTreeJump(boolean showTreeJump) {
		this.showTreeJump = showTreeJump;
	}


	private boolean showTreeJump = true;
	
	
	public boolean isShowSustainAnswersFromOtherTest() {
		return showSustainAnswersFromOtherTest;
	}

	public void setShowSustainAnswersFromOtherTest(boolean showSustainAnswersFromOtherTest) {
		this.showSustainAnswersFromOtherTest = showSustainAnswersFromOtherTest;
	}

	/**
	 * Independent of sustainAnswerFromOtherTest; presetAmbosShort turns both off, but each has its
	 * own setter.
	 */
	private boolean showSustainAnswersFromOtherTest = true; 

	public boolean isShowClearTextCondition() {
		return showClearTextCondition;
	}

	public void setShowClearTextCondition(boolean showClearTextCondition) {
		this.showClearTextCondition = showClearTextCondition;
	}

	private boolean showClearTextCondition = true;

	public boolean isShowClearTextSubtest() {
		return showClearTextSubtest;
	}

	public void setShowClearTextSubtest(boolean showClearTextSubtest) {
		this.showClearTextSubtest = showClearTextSubtest;
	}

	private boolean showClearTextSubtest = true;

	public boolean isShowClearTextNodePath() {
		return showClearTextNodePath;
	}

	public void setShowClearTextNodePath(boolean showClearTextNodePath) {
		this.showClearTextNodePath = showClearTextNodePath;
	}
	private boolean showClearTextNodePath = true;

	public boolean isShowClearTextAnswerFix() {
		return showClearTextAnswerFix;
	}

	public void setShowClearTextAnswerFix(boolean showClearTextAnswerFix) {
		this.showClearTextAnswerFix = showClearTextAnswerFix;
	}

	private boolean showClearTextAnswerFix = true;

	public boolean isShowClearTextAnswerVar() {
		return showClearTextAnswerVar;
	}

	public void setShowClearTextAnswerVar(boolean showClearTextAnswerVar) {
		this.showClearTextAnswerVar = showClearTextAnswerVar;
	}
	private boolean showClearTextAnswerVar = true;


	public boolean isShowClearTextAnswerEarlier() {
		return showClearTextAnswerEarlier;
	}

	public void setShowClearTextAnswerEarlier(boolean showClearTextAnswerEarlier) {
		this.showClearTextAnswerEarlier = showClearTextAnswerEarlier;
	}

	private boolean showClearTextAnswerEarlier = true;

	public void setCfgMenuTestSelection(boolean cfgMenuTestSelection) {
		this.cfgMenuTestSelection = cfgMenuTestSelection;
	}

	public void setCfgMenuNodeList(boolean cfgMenuNodeList) {
		this.cfgMenuNodeList = cfgMenuNodeList;
	}

	public void setCfgMenuDbConnect(boolean cfgMenuDbConnect) {
		this.cfgMenuDbConnect = cfgMenuDbConnect;
	}

	public void setCfgMenuDbDisconnect(boolean cfgMenuDbDisconnect) {
		this.cfgMenuDbDisconnect = cfgMenuDbDisconnect;
	}

	public void setCfgMenuApplicationClose(boolean cfgMenuApplicationClose) {
		this.cfgMenuApplicationClose = cfgMenuApplicationClose;
	}

	public boolean isCfgMenuIdiosyncraticTexts() {
		return cfgMenuIdiosyncraticTexts;
	}

	public void setCfgMenuIdiosyncraticTexts(boolean cfgMenuIdiosyncraticTexts) {
		this.cfgMenuIdiosyncraticTexts = cfgMenuIdiosyncraticTexts;
	}

	public void setCfgMenuTestResultsClearText(boolean cfgMenuTestResultsClearText) {
		this.cfgMenuTestResultsClearText = cfgMenuTestResultsClearText;
	}
	
	public void setCfgMenuTopicsList(boolean cfgMenuTopicsList) {
		this.cfgMenuTopicsList = cfgMenuTopicsList;
	}

	public boolean isFontSizes() {
		return fontSizes;
	}

	public void setFontSizes(boolean fontSizes) {
		this.fontSizes = fontSizes;
	}

	public boolean isSustainAnswerFromOtherTest() {
		return sustainAnswerFromOtherTest;
	}

	public void setSustainAnswerFromOtherTest(boolean sustainAnswerFromOtherTest) {
		this.sustainAnswerFromOtherTest = sustainAnswerFromOtherTest;
	}

	/**
	 * Set once in the constructor and never changed afterwards; only toString reads it, so after
	 * construction the flags decide behaviour, not this type.
	 */
	private FeatureSetType featureSetType; 
		

	/**
	 * Worked result: subtestEvaluation ends true for DIPS, TESTOS, STANDALONE_SHORT and
	 * STANDALONE_FULL and stays false for AMBOS_SHORT, AMBOS_FULL and QUAMOS. There is no default
	 * branch, and a null type throws NullPointerException at the switch after the menu defaults
	 * have been applied.
	 */
	public FeatureSet(FeatureSetType featureSetType) {
		this.featureSetType=featureSetType;				
		// Required because the cfg menu fields have no initializers; for AMBOS_FULL and
		// STANDALONE_FULL this call is the only place they get their values.
		cfgMenuDefaults();
		switch (featureSetType) {
			case DIPS:
				setSubtestEvaluation(true);
				presetDips();
				break;
			case TESTOS:
				setSubtestEvaluation(true);
				presetTestOs();
				break;
			case AMBOS_SHORT:
				presetAmbosShort();
				break;
			// AMBOS_FULL keeps every field-initializer default and the menu defaults unchanged,
			// with subtestEvaluation left false.
			case AMBOS_FULL:	
				break;
			// Ends with the same flags as TESTOS, because presetTestOs only delegates to
			// presetAmbosShort and both cases enable subtest evaluation.
			case STANDALONE_SHORT:
				setSubtestEvaluation(true);
				presetAmbosShort();
				break;
			case STANDALONE_FULL:
				setSubtestEvaluation(true);
				break;
			case QUAMOS:
				presetQuamOs();
				break;
		}
	}	
	
	/**
	 * Currently identical to presetAmbosShort; any TESTOS-specific change must follow that call,
	 * or the base preset would overwrite it.
	 */
	void presetTestOs() {
		presetAmbosShort();
	}

	/**
	 * Applies the short preset, then changes only texts and auto-close. The correct and suspend
	 * captions are written with the values they already hold, and this is the one edition that
	 * turns performerAutoCloseAfterMaxTimeEnabled off.
	 */
	void presetQuamOs() {
		presetAmbosShort();
		setTestFinishedWindowTitle("Ende");
		// Keeps exactly one %d, like the default text, so the same formatting call works for
		// QUAMOS and for the other editions.
		setTestFinishedWindowText("Hiermit sind alle Fragen beantwortet. Vielen Dank.\n" +
		"Das Fenster schließt in %d Sekunden.\n" +
		"Möchten Sie die letzte Antwort korrigieren, so wählen Sie mit der Maus \"Korrigieren\".");
		setTestFinishedWindowButtonOk("Ende");
		setTestFinishedWindowButtonCorrect("Korrigieren");
		setTestSuspendButton("Unterbrechen");
		setPerformerAutoCloseAfterMaxTimeEnabled(false);
	}


	/**
	 * presetAmbosShort must run first: it calls cfgMenuDefaults, which sets interviewer list,
	 * session list, topics list and edit repetitions back to true, so swapping the order would
	 * undo the four false settings below.
	 */
	void presetDips() {
		presetAmbosShort();
		setCfgMenuInterviewerList(false);
		setCfgMenuSessionList(false);
		setCfgMenuTopicsList(false);
		setCfgMenuEditRepetitions(false);
	}
	

	public String getTestSuspendButton() {
		return testSuspendButton;
	}

	/**
	 * Unlike the finished-window setters this one is public, so the suspend caption can be changed
	 * on a shared constant after construction.
	 */
	public void setTestSuspendButton(String testSuspendButton) {
		this.testSuspendButton = testSuspendButton;
	}

	/**
	 * Shared base for AMBOS_SHORT, STANDALONE_SHORT, TESTOS, QUAMOS and DIPS. It switches off SPSS
	 * short names, the extended and advanced menus, font sizes, answer carry-over, tree jump, test
	 * info and most clear-text columns, leaving item tab 1 and the item number column on. It
	 * leaves subtestEvaluation, the texts and auto-close alone, so those come from the constructor
	 * case or the calling preset.
	 */
	void presetAmbosShort() {
		setSpssShortNameEnabled(false);
		setMenuExtendedEdition(false);
		setMenuAdvancedFunctions(false);
		setFontSizes(false);
		setSustainAnswerFromOtherTest(false);
		setShowItemClearTextTab1(true);
		setShowItemClearTextTab2(false);
		setShowItemClearTextTab3(false);
		// Resets every menu flag partway through the preset; calling this method on an existing
		// instance would also undo menu changes made earlier by presetDips or by a setter.
		cfgMenuDefaults();
		setShowTestInfo(false);
		setShowTreeJump(false);
		setShowSustainAnswersFromOtherTest(false);
		setShowClearTextCondition(false);
		setShowClearTextSubtest(false);
		setShowClearTextNodePath(false);
		setShowClearTextItemNo(true);
		setShowClearTextAnswerFix(false);
		setShowClearTextAnswerVar(false);
		setShowClearTextAnswerEarlier(false);
	}


	/**
	 * Sets all 19 menu flags: 13 are enabled, and DB connect, DB disconnect, test settings, node
	 * list, the item-list settings dialog and test-results answers are disabled. Called by the
	 * constructor and again by presetAmbosShort.
	 */
	private void cfgMenuDefaults() { 
		setCfgMenuDbConnect(false);
		setCfgMenuDbDisconnect(false);
		setCfgMenuTestSelection(true);
		setCfgMenuApplicationClose(true);
		setCfgMenuTestsettings(false);
		setCfgMenuShowSubtestValues(true);
		setCfgMenuShowResearchData(true);
		setCfgMenuProbandsList(true);
		setCfgMenuInterviewerList(true);
		setCfgMenuEditRepetitions(true);
		setCfgMenuSessionList(true);
		setCfgMenuItemList(true);
		setCfgMenuNodeList(false);
		setCfgDlgItemListSettings(false);
		setCfgSubtestList(true);
		setCfgMenuTestResultsAnswers(false);
		setCfgMenuTestResultsClearText(true);
		setCfgMenuTopicsList(true);
		setCfgMenuIdiosyncraticTexts(true);
	}


	public void setCfgMenuEditRepetitions(boolean cfgMenuEditRepetitions) {
		this.cfgMenuEditRepetitions = cfgMenuEditRepetitions;
	}

	public boolean isCfgMenuShowSubtestValues() {
		return cfgMenuShowSubtestValues;
	}


	public void setCfgMenuShowSubtestValues(boolean cfgMenuShowSubtestValues) {
		this.cfgMenuShowSubtestValues = cfgMenuShowSubtestValues;
	}


	public boolean isCfgMenuShowResearchData() {
		return cfgMenuShowResearchData;
	}


	public void setCfgMenuShowResearchData(boolean cfgMenuShowResearchData) {
		this.cfgMenuShowResearchData = cfgMenuShowResearchData;
	}


	public boolean isCfgMenuTestsettings() {
		return cfgMenuTestsettings;
	}


	public void setCfgMenuTestsettings(boolean cfgMenuTestsettings) {
		this.cfgMenuTestsettings = cfgMenuTestsettings;
	}


	public boolean isCfgMenuProbandsList() {
		return cfgMenuProbandsList;
	}


	public void setCfgMenuProbandsList(boolean cfgMenuProbandsList) {
		this.cfgMenuProbandsList = cfgMenuProbandsList;
	}


	public boolean isCfgMenuInterviewerList() {
		return cfgMenuInterviewerList;
	}


	public void setCfgMenuInterviewerList(boolean cfgMenuInterviewerList) {
		this.cfgMenuInterviewerList = cfgMenuInterviewerList;
	}


	public boolean isCfgMenuSessionList() {
		return cfgMenuSessionList;
	}


	public void setCfgMenuSessionList(boolean cfgMenuSessionList) {
		this.cfgMenuSessionList = cfgMenuSessionList;
	}


	public boolean isCfgMenuItemList() {
		return cfgMenuItemList;
	}


	public void setCfgMenuItemList(boolean cfgMenuItemList) {
		this.cfgMenuItemList = cfgMenuItemList;
	}


	public boolean isCfgDlgItemListSettings() {
		return cfgDlgItemListSettings;
	}


	public void setCfgDlgItemListSettings(boolean cfgDlgItemListSettings) {
		this.cfgDlgItemListSettings = cfgDlgItemListSettings;
	}


	public boolean isCfgSubtestList() {
		return cfgSubtestList;
	}


	public void setCfgSubtestList(boolean cfgSubtestList) {
		this.cfgSubtestList = cfgSubtestList;
	}


	public boolean isCfgMenuTestResultsAnswers() {
		return cfgMenuTestResultsAnswers;
	}


	public void setCfgMenuTestResultsAnswers(boolean cfgMenuTestResultsAnswers) {
		this.cfgMenuTestResultsAnswers = cfgMenuTestResultsAnswers;
	}


	public boolean isPerformerAutoCloseAfterMaxTimeEnabled() {
		return performerAutoCloseAfterMaxTimeEnabled;
	}


	public void setPerformerAutoCloseAfterMaxTimeEnabled(boolean performerAutoCloseAfterMaxTimeEnabled) {
		this.performerAutoCloseAfterMaxTimeEnabled = performerAutoCloseAfterMaxTimeEnabled;
	}


	/**
	 * True unless presetQuamOs runs; no other preset touches it.
	 */
	private boolean performerAutoCloseAfterMaxTimeEnabled = true;
	
	/**
	 * These have no initializers and stay false until cfgMenuDefaults runs, which the constructor
	 * does before any preset.
	 */
	private boolean cfgMenuShowSubtestValues, cfgMenuShowResearchData;
	private boolean cfgMenuTestsettings;
	
	private boolean cfgMenuProbandsList; 
	private boolean cfgMenuInterviewerList;
	private boolean cfgMenuSessionList;
	private boolean cfgMenuItemList;
	private boolean cfgDlgItemListSettings;
	private boolean cfgSubtestList;
	private boolean cfgMenuTestResultsAnswers;
	private boolean cfgMenuTestResultsClearText;
	private boolean cfgMenuTopicsList;
	private boolean cfgMenuIdiosyncraticTexts;
		
	private boolean cfgMenuTestSelection;
	private boolean cfgMenuNodeList;
	private boolean cfgMenuDbConnect;
	private boolean cfgMenuDbDisconnect;
	private boolean cfgMenuApplicationClose;
	private boolean cfgMenuEditRepetitions;
	
	/**
	 * Default false; only the constructor's switch cases set it, and no preset method changes it.
	 */
	private boolean subtestEvaluation;  // komplexe Subtest ; Details
		
	
	/**
	 * Reports only the edition type, not the flag values, so two instances of one type print alike
	 * even after different setter calls.
	 */
	@Override
	public String toString() {
		return "featureSetType: " + featureSetType;
	}
	
	public boolean isCfgMenuTestResultsClearText() {
		return cfgMenuTestResultsClearText;
	}
	
	public boolean isCfgMenuTopicsList() {
		return cfgMenuTopicsList;
	}
	
	public boolean isCfgMenuTestSelection() {
		return cfgMenuTestSelection;
	}

	public boolean isCfgMenuNodeList() {
		return cfgMenuNodeList;
	}

	public boolean isCfgMenuDbConnect() {
		return cfgMenuDbConnect;
	}

	public boolean isCfgMenuDbDisconnect() {
		return cfgMenuDbDisconnect;
	}

	public boolean isCfgMenuApplicationClose() {
		return cfgMenuApplicationClose;
	}

	public boolean isCfgMenuEditRepetitions() {
		return cfgMenuEditRepetitions;
	}

	public boolean isSubtestEvaluation() {
		return subtestEvaluation;
	}
	public void setSubtestEvaluation(boolean subtestEvaluation) {
		this.subtestEvaluation = subtestEvaluation;
	}
	
	public void setShowItemClearTextTab1(boolean showItemClearTextTab1) {
		this.showItemClearTextTab1 = showItemClearTextTab1;
	}
	public boolean isShowItemClearTextTab1() {
		return showItemClearTextTab1;
	}
	
	public void setShowItemClearTextTab2(boolean showItemClearTextTab2) {
		this.showItemClearTextTab2 = showItemClearTextTab2;
	}	
	public boolean isShowItemClearTextTab2() {
		return showItemClearTextTab2;
	}
	
	public void setShowItemClearTextTab3(boolean showItemClearTextTab3) {
		this.showItemClearTextTab3 = showItemClearTextTab3;
	}	
	public boolean isShowItemClearTextTab3() {
		return showItemClearTextTab3;
	}
	
	public void setShowTestInfo(boolean showTestInfo) {
		this.showTestInfo = showTestInfo;
	}	
	public boolean isShowTestInfo() {
		return showTestInfo;
	}

	/**
	 * Initialized before the constructor body even though it is declared after the methods;
	 * presetAmbosShort sets it false.
	 */
	private boolean showTestInfo = true;

	public void setShowClearTextItemNo(boolean showClearTextItemNo) {
		this.showClearTextItemNo = showClearTextItemNo;
	}	
	public boolean isShowClearTextItemNo() {
		return showClearTextItemNo;
	}
	
	/**
	 * presetAmbosShort sets this true explicitly, so it is on in every edition unless a caller
	 * changes it.
	 */
	private boolean showClearTextItemNo = true;
	
}
