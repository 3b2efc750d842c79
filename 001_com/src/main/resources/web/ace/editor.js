// The script editor: a text area holding window.content, the names of window.wordsAceAutocomplete, and the validation marks.
var editor = (function () {
	var area = document.getElementById('code');
	var loaded = false;
	var mode = 'ace/mode/javascript';
	function sync() {
		if (loaded || window.content === undefined)
			return;
		loaded = true;
		area.value = window.content === null ? '' : String(window.content);
		if (window.wordsAceAutocomplete) {
			var words = JSON.parse(window.wordsAceAutocomplete), names = [];
			for (var key in words)
				names = names.concat(words[key]);
			document.getElementById('words').textContent = names.length ? 'Defined: ' + names.join(', ') : '';
		}
	}
	setInterval(sync, 50);
	return {
		getValue: function () { sync(); return area.value; },
		setValue: function (text) { sync(); area.value = text; },
		session: { setMode: function (m) { mode = m; }, getMode: function () { return mode; } }
	};
})();

function applyValidationResults(json) {
	var results = JSON.parse(json), list = document.getElementById('errors'), lines = [];
	list.innerHTML = '';
	for (var line in results) {
		var item = document.createElement('li');
		item.textContent = 'Line ' + line + ': ' + results[line];
		list.appendChild(item);
		lines.push(line);
	}
	document.getElementById('code').className = lines.length ? 'invalid' : '';
}
