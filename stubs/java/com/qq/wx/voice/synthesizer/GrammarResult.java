/*
 * Stand-in for the voice SDK's missing grammar result: the id the server gives an uploaded
 * grammar (cmd 8). SpeechSynthesizer sends no grammar, so it is only filled by SynthesizerSession.
 */
package com.qq.wx.voice.synthesizer;

final class GrammarResult {

	String grammarID;

	GrammarResult() {
	}
}
