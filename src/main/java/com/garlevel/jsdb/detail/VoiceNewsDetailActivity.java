package com.garlevel.jsdb.detail;

/**
 * 电台新闻详情（type 3/6）：与文字新闻相同，读 extras newsId、cid，内容由 index.html 显示（含 data.video 播放链接）
 */
public class VoiceNewsDetailActivity extends NewsDetailActivity {
}
