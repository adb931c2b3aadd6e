package app.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Tree implements Serializable {
	public String treeId;
	public String treeName;
	public ArrayList<Tree> branches;
	
	public Tree( String treeName, String parent, ArrayList<Tree> subTrees) {
		this.treeId  = treeName;
		this.treeName = parent;
		this.branches   = subTrees;
	}
}
