/*
 * Records one cut or copy of a mind-map node and applies it under a target node. The caller sets
 * source, and for a cut also oldParent, before calling cut or copy. The id (default -1) and type
 * (default copy) are never read by cut or copy. cut detaches source from oldParent's child list,
 * attaches it to target and renumbers levels through the moved subtree, while copy attaches a
 * Gson-made clone and leaves the source in place.
 */
package com.lantarel.mindmap.model;

import com.google.gson.Gson;

import unnamed.MindNode;

public class Action {
    private int id = -1;
    private DEFINE type = DEFINE.copy;
    private MindNode source;

    private MindNode oldParent;

    public Action() {
    }

    public Action(int id, DEFINE type) {
        this.id = id;
        this.type = type;
    }

    public Action(int id, DEFINE type, MindNode source) {
        this.id = id;
        this.type = type;
        this.source = source;
    }

    /**
     * Returns this action's id field, not the source node's id.
     */
    public int getNodeId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DEFINE getType() {
        return type;
    }

    public void setType(DEFINE type) {
        this.type = type;
    }

    public MindNode getSource() {
        return source;
    }

    public void setSource(MindNode source) {
        this.source = source;
    }

    public MindNode getOldParent() {
        return oldParent;
    }

    public void setOldParent(MindNode oldParent) {
        this.oldParent = oldParent;
    }

    public void cut(MindNode target, int mapFontSize) {
        int childsize = getOldParent().getChildrenNoClone().size();
        // removeIndex starts at 0 and the loop keeps the last match, so with duplicate ids the
        // last one is removed, and with no match the child at index 0 is removed.
        int removeIndex = 0;
        for (int i = 0; i < childsize; i++) {
            if (getOldParent().getChildrenNoClone().get(i).getNodeId() == getSource().getNodeId()) {
                removeIndex = i;
            }
        }
        getOldParent().getChildrenNoClone().remove(removeIndex);
        target.addChild(getSource());
        target.bringToFront();
        // setParent must come before updateLevelNode, which reads the new parent's level through
        // getParentNode.
        getSource().setParent(target);
        updateLevelNode(getSource(), mapFontSize);
    }

    private void updateLevelNode(MindNode source, int mapFontSize) {
        // Depth-first renumbering where each node gets its parent's level plus one: a source moved
        // under a level-2 target becomes 3 and its children 4, with mapFontSize passed unchanged
        // to applyLevel.
        source.applyLevel(source.getParentNode().getLevelNode() + 1, mapFontSize);

        for (MindNode node : source.getChildren()) {
            updateLevelNode(node, mapFontSize);
        }
    }

    public enum DEFINE {
        cut, copy
    }

    /**
     * Clones source through a Gson JSON round trip and adds the clone under target. Fields Gson
     * skips, such as transient ones, are not carried over.
     */
    public void copy(MindNode target) {
        String json = new Gson().toJson(getSource());
        MindNode newNode = new Gson().fromJson(json, MindNode.class);
        target.addChild(newNode);
        target.bringToFront();
        // Unlike cut, the clone's levels are not recomputed here.
        newNode.setParent(target);
    }
}
