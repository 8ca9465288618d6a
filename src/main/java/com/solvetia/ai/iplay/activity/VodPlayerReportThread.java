/*
 * Sends one player issue report on a separate thread. run passes url and the message, followed by
 * a label and the issue type's name, to ReportSender. Any exception, including one from a null
 * problem, is printed and the thread ends.
 */
package com.solvetia.ai.iplay.activity;

import com.solvetia.ai.iplay.model.PlayerIssue;
import com.solvetia.ai.iplay.utils.ReportSender;

class VodPlayerReportThread extends Thread {

    final String url;
    final String message;
    final PlayerIssue problem;
    final VodPlayerActivity player;

    VodPlayerReportThread(VodPlayerActivity player, String url, String message, PlayerIssue problem) {

        this.player = player;
        this.url = url;
        this.message = message;
        this.problem = problem;
    }

    @Override
    public void run() {

        super.run();

        try {

            new ReportSender().send(url, message + "问题=" + problem.getType().getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
