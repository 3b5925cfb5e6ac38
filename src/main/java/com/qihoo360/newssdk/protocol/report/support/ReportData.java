/*
 * Holds the scene numbers and string fields that travel with a report. The two factories copy the
 * same six scene numbers and stype, one from a template and one from a scene record. They leave
 * ext, extra, where, source, referer, func, handleUrl and reportUrl null for the caller to set.
 */
package com.qihoo360.newssdk.protocol.report.support;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

public class ReportData {

    public int scene;
    public int subscene;
    public int referScene;
    public int referSubscene;
    public int rootScene;
    public int rootSubscene;
    public String ext;

    public String extra;
    public String where;
    public String source;
    public String referer;
    public String stype;
    public String func;

    public String handleUrl;
    public String reportUrl;

    /**
     * Reads fields directly from templateBase, so a null argument throws NullPointerException.
     */
    public static ReportData createFromTem(TemplateBase templateBase){
        ReportData data = new ReportData();
        data.scene = templateBase.scene;
        data.subscene = templateBase.subscene;
        data.referScene = templateBase.referScene;
        data.referSubscene = templateBase.referSubscene;
        data.rootScene = templateBase.rootScene;
        data.rootSubscene = templateBase.rootSubscene;
        data.stype = templateBase.stype;
        return  data;
    }

    /**
     * Performs the same copy as createFromTem, taking the values from a scene record instead of a
     * template.
     */
    public static ReportData createFromScene(SceneCommData sceneCommData){
        ReportData data = new ReportData();
        data.scene = sceneCommData.scene;
        data.subscene = sceneCommData.subscene;
        data.referScene = sceneCommData.referScene;
        data.referSubscene = sceneCommData.referSubscene;
        data.rootScene = sceneCommData.rootScene;
        data.rootSubscene = sceneCommData.rootSubscene;
        data.stype = sceneCommData.stype;
        return  data;
    }

}
