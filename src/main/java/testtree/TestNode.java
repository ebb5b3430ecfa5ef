/*
 * Represents a test in the tree. Its panel shows the test's instruction, and its name comes from
 * the test record, which is reloaded through the persister factory by the tree node's test id each
 * time it is needed.
 */
package testtree;

import entity.Instruction;
import entity.Test;
import entity.TreeNode;

import persister.PersisterFactory;

import util.MyTextPane2;

/**
 * Folder node representing a test; displays the test instruction.
 */
public class TestNode extends FolderNode {
	public Test test;

	public Test getTest() {

		// now retrieve new instance
		return getPersisterFactory().retrieveTest(getTreeNode().dbTestId);
	}

	/**
	 * The panel is built once and then returned from the nodePanel field.
	 */
	public MyTextPane2 getNodePanel() {
		if (nodePanel == null) {
			MyTextPane2 nodePanel = new MyTextPane2();
			PersisterFactory pf = getPersisterFactory();
			pf.getInstructionPersister();
			Test test = getTest();
			Instruction testInstruction = pf.getInstruction(test, test.dbTestInstructionNo);
			if (testInstruction != null) {
				nodePanel.add(getDescriptionText(testInstruction.dbInstructionText));
			}
			this.nodePanel = nodePanel;
		}
		return nodePanel;
	}
	/**
	 * Default constructor
	 *  
	 */
	public TestNode() {
            super(null);
	}

        public TestNode(PersisterFactory pf) {
            super(pf);
        }
    
	/**
	 * The factory is stored before the refresh because getTest reads through this node's factory.
	 */
	public IndependentFolderNode newIndependentFolderNode(PersisterFactory persisterFactory) {
		IndependentFolderNode ifn = new IndependentFolderNode(persisterFactory, "Teiltestbaum-Ordner");
		setPersisterFactory(persisterFactory);
		ifn.refreshTreeNodeEntity(getTest());
		addNewNode2Tree(ifn, false);
		return ifn;
	}

	/**
	 * The entity's name stays only when no test or test name is found.
	 */
	public void setAttributesFromTreeNodeEntity(TreeNode treeNodeEntity) {
            super.setAttributesFromTreeNodeEntity(treeNodeEntity);
            // overwrite name
            Test t = getTest();
            if (t != null && t.dbTestName != null)
                name = getTest().dbTestName;
	}


}
