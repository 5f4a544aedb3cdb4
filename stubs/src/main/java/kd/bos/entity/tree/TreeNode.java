// Stand-in for the host platform: a node of a tree control (id, parent, text, children).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class TreeNode {

    private String parentId;
    private String id;
    private String text;
    private boolean parent;
    private boolean opened;
    private String longNumber;
    private List<TreeNode> children;

    public TreeNode(String parentId, String id, String text, boolean parent) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
        this.parent = parent;
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isParent() {
        return parent;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setIsOpened(boolean opened) {
        this.opened = opened;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
