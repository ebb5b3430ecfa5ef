/*
 * Hosts a step-by-step Swing wizard whose pages (slides) are supplied one at a time by a
 * WizzardIterator and shown in a scroll pane. A hint balloon with an icon sits on the left, an
 * info and error line sits above the slide, and Back, Next and Finish buttons sit below. Every
 * slide change goes through setSlide, which first writes the old slide's data back to the iterator
 * and then loads the new slide from it. Next and Finish are blocked while the slide reports
 * errors, and the iterator decides which buttons are enabled. Global tooltips are switched off
 * while the wizard runs and restored on finish.
 */
package screen.wizzard;

import entity.AnswerScale;
import entity.AnswerScalePoint;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import screen.icons.IconFactory;

import util.WidthLimitedPanel;

public class Wizzard extends JPanel implements InputFocusMovedListener {

	/**
	 * Icon variants that clicking the icon cycles through; with a single entry the index always
	 * wraps back to 0.
	 */
	private static final Icon[] defaultWizzardIcon = {IconFactory.getIcon("Wizzard-bottle")};

	/**
	 * Static, so the chosen variant is shared by every wizard instance and persists between
	 * wizards.
	 */
	private static int currentIconVariantNo = 0;

	/**
	 * Slide currently in the viewport; removeCurrentSlide sets it to null before setSlide assigns
	 * the next one.
	 */
	private Slide slide = null;
	private WidthLimitedPanel hintAndIconPanel = null;
	private JPanel infoPanel = null;
	private JLabel infoTextLabel = null;
	private JLabel errorOrWarningTextLabel = null;
	private JPanel navigationButtonPanel = null;
	private JButton backButton = null;
	private JButton nextButton = null;
	private JButton finishButton = null;
	private JLabel iconLabel = null;
	private BalloonLabel hintLabel = null;
	private JScrollPane slideScrollPane = null;
	private JLabel dummyLabel;
	/**
	 * Source of slides and the shared data store that slides read in updateView and write back in
	 * updateData.
	 */
	private WizzardIterator wizzardIterator;
	/**
	 * Global tooltip state captured before the wizard disables tooltips, so finishButtonPressed
	 * can restore it.
	 */
	private boolean toolTipsInitialEnabled;

	/**
	 * Test setup: builds a yes/no answer scale with scale number -1, plus two answer points
	 * numbered 1 and 2 with scale values 1 and 2, each linked to the scale through the same scale
	 * number.
	 */
	public Wizzard() {
		this(new TestWizzardIterator(null));
		AnswerScale answerScale = new AnswerScale();
		answerScale.dbScaleName = "Ja-Nein";
		answerScale.dbScaleNo = -1;
		wizzardIterator.addElement(answerScale);
		AnswerScalePoint answerScalePoint = new AnswerScalePoint();
		answerScalePoint.dbScaleNo = -1;
		answerScalePoint.dbAnswerNo = 1;
		answerScalePoint.dbAnswerText = "Ja";
		answerScalePoint.dbScaleValue = 1;
		wizzardIterator.addElement(answerScalePoint);
		answerScalePoint = new AnswerScalePoint();
		answerScalePoint.dbScaleNo = -1;
		answerScalePoint.dbAnswerNo = 2;
		answerScalePoint.dbAnswerText = "Nein";
		answerScalePoint.dbScaleValue = 2;
		wizzardIterator.addElement(answerScalePoint);
	}

	/**
	 * Tooltips are turned off globally because focus hints appear in the balloon instead. The
	 * iterator must be assigned before nextButtonPressed, which asks it for the first slide. The
	 * EmptySlide created during initialize is the slide that this first check runs against.
	 */
	public Wizzard(WizzardIterator wizzardIterator) {
		super();
		initialize();
		toolTipsInitialEnabled = ToolTipManager.sharedInstance().isEnabled();
		ToolTipManager.sharedInstance().setEnabled(false);
		this.wizzardIterator = wizzardIterator;
		nextButtonPressed();
	}


	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// Layout grid: column 0 holds the hint panel across rows 0 and 1; column 1 holds the info
		// panel in row 0 and the slide in row 1; row 2 holds the buttons across both columns.
		// Because the slide has weighty 1.0 and the info panel 0.1, the slide takes most of any
		// extra height.
		GridBagConstraints contentConstraints = new GridBagConstraints();
		contentConstraints.fill = GridBagConstraints.BOTH;
		contentConstraints.gridx = 1;
		contentConstraints.gridy = 1;
		contentConstraints.ipadx = 0;
		contentConstraints.ipady = 0;
		contentConstraints.weightx = 1.0;
		contentConstraints.weighty = 1.0;
		contentConstraints.insets = new Insets(3, 5, 3, 5);

		GridBagConstraints navigationConstraints = new GridBagConstraints();
		navigationConstraints.insets = new Insets(0, 0, 0, 0);
		navigationConstraints.gridy = 2;
		navigationConstraints.ipadx = 0;
		navigationConstraints.ipady = 0;
		navigationConstraints.fill = GridBagConstraints.HORIZONTAL;
		navigationConstraints.gridwidth = 2;
		navigationConstraints.gridx = 0;

		GridBagConstraints infoConstraints = new GridBagConstraints();
		infoConstraints.insets = new Insets(0, 0, 0, 0);
		infoConstraints.gridy = 0;
		infoConstraints.ipadx = 0;
		infoConstraints.ipady = 0;
		infoConstraints.weightx = 0;
		infoConstraints.weighty = 0.1;
		infoConstraints.fill = GridBagConstraints.BOTH;
		infoConstraints.gridx = 1;

		GridBagConstraints hintIconConstraints = new GridBagConstraints();
		hintIconConstraints.insets = new Insets(3, 0, 3, 0);
		hintIconConstraints.gridx = 0;
		hintIconConstraints.gridy = 0;
		// Adds 50 pixels to the hint panel's minimum width.
		hintIconConstraints.ipadx = 50;
		hintIconConstraints.ipady = 0;
		hintIconConstraints.fill = GridBagConstraints.BOTH;
		hintIconConstraints.weightx = 0;
		hintIconConstraints.gridheight = 2;

		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(871, 519));
		this.setPreferredSize(new Dimension(871, 519));
		this.add(getHintAndIconPanel(), hintIconConstraints);
		this.add(getInfoPanel(), infoConstraints);
		this.add(getNavigationButtonPanel(), navigationConstraints);
		this.add(getSlideScrollPane(), contentConstraints);
	}

	/**
	 * removeCurrentSlide runs first, so the outgoing slide saves its data before the incoming
	 * slide reads the iterator in updateView. The hint falls back to the slide's tooltip, and the
	 * icon falls back to the current default variant when the slide supplies none.
	 */
	public void setSlide(Slide slide) {
		removeCurrentSlide(false);
		slide.updateView(wizzardIterator);
		this.slide = slide;
		slideScrollPane.setViewportView(slide);
		if (slide != null) {
			slide.addInputFocusMovedListener(this);
			refreshInfoTexts(slide.getToolTipText());
			Icon wizzardIcon = slide.getWizzardIcon();
			if (wizzardIcon == null)
				wizzardIcon = defaultWizzardIcon[currentIconVariantNo];
			iconLabel.setIcon(wizzardIcon);
			slide.focusFirstComponent();
		}
	}

	/**
	 * Lazily puts an EmptySlide in place, so callers get a slide even before any navigation.
	 */
	public Slide getSlide() {
		if (slide == null)
			slide = new EmptySlide();
		return slide;
	}

	/**
	 * updateData writes the slide's edits into the iterator before the slide is detached. The
	 * listener is removed so a detached slide no longer drives the hint or error texts.
	 */
	public void removeCurrentSlide(boolean refreshInfoTexts) {
		if (slide != null) {
			slide.removeInputFocusMovedListener(this);
			slide.updateData(wizzardIterator);
		}
		slideScrollPane.setViewportView(null);
		slide = null;
		if (refreshInfoTexts)
			refreshInfoTexts(null);
	}

	/**
	 * The balloon is hidden when the hint is null or empty, so the wrapped text only shows for a
	 * real hint. Error and warning texts are refreshed as well.
	 */
	private void refreshInfoTexts(String hint) {
		hintLabel.setText("<html><b>" + hint + "</b></html>");
		if ((hint == null) || (hint.length() == 0))
			hintLabel.setVisible(false);
		else
			hintLabel.setVisible(true);
		refreshErrorTexts(true, true);
	}

	/**
	 * Errors take precedence over warnings. For example, if getErrorInfo returns "" and getWarning
	 * returns "x", the label shows x in orange; a non-empty error would show in red instead. With
	 * no slide, errOrWarn stays null and the label is cleared.
	 */
	private void refreshErrorTexts(boolean showErrors, boolean showWarnings) {
		String errOrWarn = null;
		if (slide != null) {
			infoTextLabel.setText(slide.getInfoText());
			if (showErrors)
				errOrWarn = slide.getErrorInfo(false);
			if ((errOrWarn == null) || (errOrWarn.length() == 0)) {
				if (showWarnings)
					errOrWarn = slide.getWarning();
				errorOrWarningTextLabel.setForeground(Color.ORANGE);
			} else
				errorOrWarningTextLabel.setForeground(Color.RED);
		}
		if (errOrWarn == null)
			errorOrWarningTextLabel.setText(null);
		else
			errorOrWarningTextLabel.setText("<html><b>" + errOrWarn + "</b></html>");
	}

	/**
	 * Uses the focused component's own tooltip as the hint and falls back to the slide's tooltip.
	 * Nothing changes while no slide is shown.
	 */
	@Override
	public void focusMoved(JComponent componentWithFocus) {
		String hint = null;
		if (componentWithFocus != null)
			hint = componentWithFocus.getToolTipText();
		if (slide != null) {
			if (hint == null)
				hint = slide.getToolTipText();
			refreshInfoTexts(hint);
		}
	}

	/**
	 * Re-evaluates error and warning text on each edit. The label's visibility is left as it is;
	 * only the Next and Finish handlers change it.
	 */
	@Override
	public void dataChanged(JComponent componentWithFocus) {
		refreshErrorTexts(true, true);
	}

	/**
	 * This method initializes hintAndIconPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getHintAndIconPanel() {
		// Rows: an empty label in row 0 (weighty 0.1), the hint in row 1 (weighty 1.0, anchored
		// south) and the icon in row 2 (weighty 0). This keeps the hint balloon low, just above
		// the icon.
		if (hintAndIconPanel == null) {
			GridBagConstraints dummyConstraints = new GridBagConstraints();
			dummyConstraints.gridx = 0;
			dummyConstraints.fill = GridBagConstraints.BOTH;
			dummyConstraints.weighty = 0.1;
			dummyConstraints.gridy = 0;
			dummyLabel = new JLabel();
			dummyLabel.setText("");
			GridBagConstraints hintConstraints = new GridBagConstraints();
			hintConstraints.gridx = 0;
			hintConstraints.ipady = 0;
			hintConstraints.weighty = 1.0;
			hintConstraints.anchor = GridBagConstraints.SOUTH;
			hintConstraints.fill = GridBagConstraints.HORIZONTAL;
			hintConstraints.insets = new Insets(3, 5, 3, 5);
			hintConstraints.weightx = 0.1;
			hintConstraints.gridy = 1;
			GridBagConstraints iconConstraints = new GridBagConstraints();
			iconConstraints.gridx = 0;
			iconConstraints.ipadx = 0;
			iconConstraints.fill = GridBagConstraints.HORIZONTAL;
			iconConstraints.weightx = 0.0;
			iconConstraints.weighty = 0.0;
			iconConstraints.insets = new Insets(3, 5, 3, 5);
			iconConstraints.anchor = GridBagConstraints.SOUTH;
			iconConstraints.gridy = 2;
			hintLabel = new BalloonLabel();
			hintLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
			hintLabel.setBackground(new Color(255, 255, 204));
			hintLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			hintLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
			hintLabel.setVerticalAlignment(SwingConstants.BOTTOM);
			hintLabel.setDisplayedMnemonic(0);
			// Placeholder text, replaced by refreshInfoTexts on the first setSlide.
			hintLabel.setText("<html>Dies sind viele ganz tolle Infos!!!</html>");
			iconLabel = new JLabel();
			iconLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					iconClicked(e);
				}
			});
			iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			iconLabel.setIcon(defaultWizzardIcon[currentIconVariantNo]);
			hintAndIconPanel = new WidthLimitedPanel();
			hintAndIconPanel.setLayout(new GridBagLayout());
			hintAndIconPanel.setBackground(Color.white);
			hintAndIconPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
			hintAndIconPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			hintAndIconPanel.setPreferredWidth(200);
			hintAndIconPanel.add(iconLabel, iconConstraints);
			hintAndIconPanel.add(hintLabel, hintConstraints);
			hintAndIconPanel.add(dummyLabel, dummyConstraints);
		}
		return hintAndIconPanel;
	}

	/**
	 * Moves to the next icon variant and wraps to 0 past the end of the array.
	 */
	protected void iconClicked(MouseEvent e) {
		currentIconVariantNo++;
		if (currentIconVariantNo >= defaultWizzardIcon.length)
			currentIconVariantNo = 0;
		Icon wizzardIcon = defaultWizzardIcon[currentIconVariantNo];
		iconLabel.setIcon(wizzardIcon);
	}

	/**
	 * This method initializes infoPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getInfoPanel() {
		if (infoPanel == null) {
			GridBagConstraints errorConstraints = new GridBagConstraints();
			errorConstraints.gridx = 0;
			errorConstraints.ipadx = 0;
			errorConstraints.insets = new Insets(3, 10, 3, 10);
			errorConstraints.fill = GridBagConstraints.HORIZONTAL;
			errorConstraints.weightx = 0.1;
			errorConstraints.gridy = 1;
			GridBagConstraints infoTextConstraints = new GridBagConstraints();
			infoTextConstraints.gridx = 0;
			infoTextConstraints.ipadx = 0;
			infoTextConstraints.ipady = 0;
			infoTextConstraints.fill = GridBagConstraints.BOTH;
			infoTextConstraints.insets = new Insets(3, 10, 3, 10);
			infoTextConstraints.weightx = 0.1;
			infoTextConstraints.weighty = 0.1;
			infoTextConstraints.gridy = 0;
			errorOrWarningTextLabel = new JLabel();
			errorOrWarningTextLabel.setText("Fehler oder Warnung");
			infoTextLabel = new JLabel();
			infoTextLabel.setText("Info-Text zur Slide");
			infoTextLabel.setVerticalAlignment(SwingConstants.TOP);
			infoPanel = new JPanel();
			infoPanel.setLayout(new GridBagLayout());
			infoPanel.setBackground(Color.white);
			infoPanel.add(infoTextLabel, infoTextConstraints);
			infoPanel.add(errorOrWarningTextLabel, errorConstraints);
		}
		return infoPanel;
	}

	/**
	 * This method initializes navigationButtonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getNavigationButtonPanel() {
		if (navigationButtonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			navigationButtonPanel = new JPanel();
			navigationButtonPanel.setLayout(flowLayout);
			navigationButtonPanel.add(getBackButton(), null);
			navigationButtonPanel.add(getNextButton(), null);
			navigationButtonPanel.add(getFinishButton(), null);
		}
		return navigationButtonPanel;
	}

	/**
	 * This method initializes backButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBackButton() {
		if (backButton == null) {
			backButton = new JButton();
			backButton.setText("< Zur\u00FCck");
			backButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					backButtonPressed();
				}
			});
		}
		return backButton;
	}

	/**
	 * Going back skips validation, but setSlide still saves the current slide's data before the
	 * iterator returns the previous slide.
	 */
	protected void backButtonPressed() {
		setSlide(wizzardIterator.getPreviousSlide());
		updateNavigateButtonStates();
	}

	/**
	 * This method initializes nextButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton();
			nextButton.setText("Weiter >");
			nextButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					nextButtonPressed();
				}
			});
		}
		return nextButton;
	}

	/**
	 * A non-null error from getErrorInfo(true) keeps the wizard on the current slide and reveals
	 * the error label. On success the label is hidden again and stays hidden until a later failed
	 * Next or Finish. The buttons are updated only after the iterator has moved.
	 */
	protected void nextButtonPressed() {
		if (slide.getErrorInfo(true) != null) {
			errorOrWarningTextLabel.setVisible(true);
			refreshErrorTexts(true, true);
		} else {
			errorOrWarningTextLabel.setVisible(false);
			setSlide(wizzardIterator.getNextSlide());
			updateNavigateButtonStates();
		}
	}

	/**
	 * Reflects the iterator's position after each move: Back is disabled on the first slide, Next
	 * on the last, and Finish follows isFinishAllowed.
	 */
	private void updateNavigateButtonStates() {
		getBackButton().setEnabled(!wizzardIterator.isFirst());
		getNextButton().setEnabled(!wizzardIterator.isLast());
		getFinishButton().setEnabled(wizzardIterator.isFinishAllowed());
	}

	/**
	 * This method initializes finishButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getFinishButton() {
		if (finishButton == null) {
			finishButton = new JButton();
			finishButton.setText("Fertig stellen");
			finishButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					finishButtonPressed();
				}
			});
		}
		return finishButton;
	}

	/**
	 * Validates like Next. On success, removeCurrentSlide(false) first saves the last slide's
	 * data, so finishUp sees every edit. Tooltips are then restored before the window closes.
	 */
	protected void finishButtonPressed() {
		if (slide.getErrorInfo(true) != null) {
			errorOrWarningTextLabel.setVisible(true);
			refreshErrorTexts(true, true);
		} else {
			removeCurrentSlide(false);
			wizzardIterator.finishUp();
			ToolTipManager.sharedInstance().setEnabled(toolTipsInitialEnabled);
			// Fenster schließen
			Container parent = getParent();
			// Walks up to the nearest JDialog or JFrame and disposes of it. If the wizard is not
			// inside such a window, nothing is closed.
			while ((parent != null) && !(parent instanceof JDialog) && !(parent instanceof JFrame))
				parent = parent.getParent();
			if (parent != null) {
				if (parent instanceof JFrame)
					((JFrame) parent).dispose();
				else if (parent instanceof JDialog)
					((JDialog) parent).dispose();
			}
		}
	}

	/**
	 * This method initializes slideScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSlideScrollPane() {
		if (slideScrollPane == null) {
			slideScrollPane = new JScrollPane();
			// getSlide installs the EmptySlide here, so a slide exists before the constructor's
			// first nextButtonPressed.
			slideScrollPane.setViewportView(getSlide());
		}
		return slideScrollPane;
	}

	// nur zum testen
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		// The dialog is modal, so showing it blocks until the Finish handler disposes of it.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		JDialog dialog = new JDialog();
		dialog.add(new Wizzard());
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

}
