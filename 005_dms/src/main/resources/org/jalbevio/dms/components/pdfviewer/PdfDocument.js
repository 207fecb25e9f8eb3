/*
 * PdfDocument: page viewer and page editor of PdfViewerPanel, on top of pdf.js (global pdfjsLib,
 * worker set by the panel) and dragula (page order).
 * new PdfDocument(viewerId, pdfUrl, callback); every report goes to
 * callback(id, event, scalesingle, scalemulti, elementid, filtered, actpage, founditems, documentpages).
 * Page numbers are the 1-based numbers of the loaded PDF; documentpages lists the pages left, in
 * their current order, as {pagenum, rotation, selected, filtered, founditems}; rotation is the
 * page rotation in degrees to write (-1: not turned, keep it). Scales: -1 (reported "X") = fit.
 * The render box is passed to each call, as element or id, because Ajax may replace it.
 */
(function (window, document) {
	'use strict';

	var THUMB_WIDTH = 180;	// page width in px of the multi view at scale "fit"

	function PdfDocument(viewerId, pdfUrl, callback) {
		var s = this;
		s.id = viewerId;
		s.callback = callback;
		s.pages = [];				// {pagenum, rotation (turned by the user), selected, founditems}
		s.orig = {};				// rotation stored in the PDF, by page number
		s.proxies = {};
		s.scaleSingle = -1;
		s.scaleMulti = -1;
		s.eff = 1;					// scale of the last render
		s.multi = false;
		s.shown = 'ALL';			// multi view: 'ALL' or list of page numbers
		s.actPage = 1;				// single view: page number
		s.filter = null;
		s.numbers = false;
		s.editable = false;
		s.selectable = false;
		s.dnd = false;
		s.drake = null;
		s.gen = 0;
		s.terms = { search: [], mark: [] };
		s.hits = { search: {}, mark: {} };
		s.tok = { search: 0, mark: 0 };
		s.ready = window.pdfjsLib.getDocument({ url: pdfUrl }).promise.then(function (pdf) {
			s.pdf = pdf;
			for (var i = 1; i <= pdf.numPages; i++) {
				s.pages.push({ pagenum: i, rotation: 0, selected: false, founditems: 0 });
			}
			return pdf;
		});
		s.ready['catch'](log);
	}

	function log(e) {
		if (window.console) {
			window.console.error('PdfDocument', e);
		}
	}

	function num(v) {
		return parseInt(v, 10);
	}

	function make(tag, cls, parent) {
		var e = document.createElement(tag);
		e.className = cls;
		if (parent) {
			parent.appendChild(e);
		}
		return e;
	}

	function toggle(e, cls, on) {
		if (e) {
			e.classList[on ? 'add' : 'remove'](cls);
		}
	}

	// search text -> lower case terms without white space; quoted parts stay one term, negated
	// terms and operators are left out
	function parseTerms(text, phrase) {
		var rc = [], m, t, re = /"([^"]*)"|(\S+)/g;
		text = String(text == null ? '' : text);
		if (phrase) {
			text = '"' + text.replace(/"/g, '') + '"';
		}
		while ((m = re.exec(text)) !== null) {
			t = m[1] !== undefined ? m[1] : m[2];
			if (m[2] !== undefined) {
				if (/^(-|\||AND$|OR$|NOT$)/.test(t)) {
					continue;
				}
				t = t.replace(/^[+(]+/, '').replace(/(~\d*|[*)])+$/, '');
			}
			t = t.replace(/\s+/g, '').toLowerCase();
			if (t.length > 0) {
				rc.push(t);
			}
		}
		return rc;
	}

	var P = PdfDocument.prototype;

	// runs fn once the document is loaded, in call order
	P._do = function (fn) {
		var s = this;
		return s.ready.then(function () {
			return fn.call(s);
		})['catch'](log);
	};

	P._box = function (b) {
		if (b && !b.nodeType && b.length) {
			b = b[0];
		}
		if (typeof b === 'string') {
			b = document.getElementById(b);
		} else if (b && b.id) {
			b = document.getElementById(b.id) || b;
		} else if (!b && this.boxId) {
			b = document.getElementById(this.boxId);
		}
		if (b && b.id) {
			this.boxId = b.id;
		}
		return b;
	};

	P._proxy = function (n) {
		var s = this;
		if (!s.proxies[n]) {
			s.proxies[n] = s.pdf.getPage(n).then(function (pg) {
				s.orig[n] = pg.rotate || 0;
				return pg;
			});
		}
		return s.proxies[n];
	};

	P._page = function (n) {
		for (var i = 0; i < this.pages.length; i++) {
			if (this.pages[i].pagenum === n) {
				return this.pages[i];
			}
		}
		return null;
	};

	P._inFilter = function (p) {
		return this.filter !== null && this.filter.indexOf(p.pagenum) >= 0;
	};

	// page numbers the single view steps through (the filter pages, if any are left)
	P._sequence = function () {
		var s = this, all = s.pages.map(function (p) { return p.pagenum; });
		var f = all.filter(function (n) { return s.filter !== null && s.filter.indexOf(n) >= 0; });
		return f.length > 0 ? f : all;
	};

	P._actPageText = function () {
		if (!this.multi) {
			return String(this.actPage);
		}
		return this.shown === 'ALL' ? 'ALL' : this.shown.join(',');
	};

	P._notify = function (event, elementid) {
		var s = this, found = 0, sc = function (v) { return v > 0 ? String(v) : 'X'; };
		if (!s.pdf || typeof s.callback !== 'function') {
			return;
		}
		var list = s.pages.map(function (p) {
			found += p.founditems;
			return {
				pagenum: p.pagenum,
				rotation: p.rotation === 0 ? -1 : ((s.orig[p.pagenum] || 0) + p.rotation) % 360,
				selected: p.selected,
				filtered: s._inFilter(p),
				founditems: p.founditems
			};
		});
		s.callback(s.id, event, sc(s.scaleSingle), sc(s.scaleMulti), elementid || '', s.filter !== null,
			s._actPageText(), found, JSON.stringify(list));
	};

	/* ---------------- settings ---------------- */

	P.setShowPageNumbers = function (show) {
		this.numbers = !!show;
		toggle(this.container, 'pdfnumbers', this.numbers);
	};

	P.setScaleSingle = function (v) {
		this.scaleSingle = Number(v) > 0 ? Number(v) : -1;
	};

	P.setScaleMulti = function (v) {
		this.scaleMulti = Number(v) > 0 ? Number(v) : -1;
	};

	P.getScale = function () {
		return this.eff;
	};

	P.setScale = function (v, box) {
		v = Math.min(5, Math.max(0.1, Math.round(Number(v) * 100) / 100 || 1));
		if (this.multi) {
			this.scaleMulti = v;
		} else {
			this.scaleSingle = v;
		}
		this._do(function () {
			this._render(box);
		});
	};

	P.setEditable = function (on) {
		this.editable = !!on;
		toggle(this.container, 'pdfeditable', this.editable);
	};

	P.setSelectable = function (on) {
		this.selectable = !!on;
		toggle(this.container, 'pdfselectable', this.selectable);
	};

	P.enableDND = function (on) {
		this.dnd = !!on;
		this._dragula();
	};

	P.setFilter = function (pages) {
		this.filter = (pages || []).map(num);
	};

	P.removeFilter = function () {
		this.filter = null;
	};

	/* ---------------- rendering ---------------- */

	// pages: 'ALL' or a list -> multi view, a number (or number text) -> single view
	P.renderPages = function (box, pages) {
		this._do(function () {
			if (Array.isArray(pages)) {
				this.multi = true;
				this.shown = pages.map(num);
			} else if (pages === 'ALL' || pages == null || isNaN(num(pages))) {
				this.multi = true;
				this.shown = 'ALL';
			} else {
				this.multi = false;
				this.actPage = num(pages);
			}
			this._render(box);
		});
	};

	P._render = function (box, event) {
		var s = this, gen = ++s.gen, list;
		box = s._box(box);
		if (!box) {
			return;
		}
		if (s.multi) {
			list = s.pages.filter(function (p) { return s.shown === 'ALL' || s.shown.indexOf(p.pagenum) >= 0; });
		} else {
			if (!s._page(s.actPage)) {
				s.actPage = s._sequence()[0];
			}
			list = [s._page(s.actPage)];
		}
		if (s.drake) {
			s.drake.destroy();
			s.drake = null;
		}
		box.innerHTML = '';
		var c = make('div', 'pdfpages ' + (s.multi ? 'pdfmulti' : 'pdfsingle'), box);
		s.container = c;
		s.setShowPageNumbers(s.numbers);
		s.setEditable(s.editable);
		s.setSelectable(s.selectable);
		c.addEventListener('wheel', function (e) {
			if (e.ctrlKey) {
				e.preventDefault();
				if (Date.now() - (s.wheelAt || 0) > 300) {
					s.wheelAt = Date.now();
					s._notify(e.deltaY < 0 ? 'ZOOM_IN' : 'ZOOM_OUT');
				}
			}
		}, { passive: false });
		var els = list.map(function (p) { return s._pageElement(c, p); });
		s._numberPages();
		s._notify(event || 'RENDER');
		if (list.length === 0) {
			return;
		}
		// the scale of the first page is used for all pages of this render
		return s._proxy(list[0].pagenum).then(function (pg) {
			var base = pg.getViewport({ scale: 1, rotation: (pg.rotate + list[0].rotation) % 360 });
			var sc = s.multi ? s.scaleMulti : s.scaleSingle;
			if (!(sc > 0)) {
				sc = s.multi ? THUMB_WIDTH / base.width : (box.clientWidth > 100 ? (box.clientWidth - 40) / base.width : 1);
			}
			s.eff = Math.round(sc * 1000) / 1000;
			els.forEach(function (el) {
				el.firstChild.style.width = Math.floor(base.width * s.eff) + 'px';
				el.firstChild.style.height = Math.floor(base.height * s.eff) + 'px';
			});
			s._dragula();
			var chain = Promise.resolve();
			els.forEach(function (el, i) {
				chain = chain.then(function () {
					return gen === s.gen ? s._draw(el, list[i]) : null;
				});
			});
			return chain;
		});
	};

	P._pageElement = function (c, p) {
		var s = this, el = make('div', 'pdfpage', c);
		el.id = 'gd' + s.id + 'pg' + p.pagenum;
		el.setAttribute('data-pagenum', p.pagenum);
		toggle(el, 'selected', p.selected);
		make('canvas', 'pdfcanvas', make('div', 'pdfcanvasbox', el));
		make('div', 'pdfpagenumber', el);
		el.addEventListener('click', function () {
			if (s.selectable && Date.now() - (s.dragEndAt || 0) > 300) {
				p.selected = !p.selected;
				toggle(el, 'selected', p.selected);
				s._notify('SELECT');
			}
		});
		el.addEventListener('dblclick', function () {
			if (s.multi && !s.editable) {
				s._notify('ONDBLCLICK', el.id);
			}
		});
		return el;
	};

	// page number labels show the position in the current order
	P._numberPages = function () {
		var s = this;
		if (!s.container) {
			return;
		}
		Array.prototype.forEach.call(s.container.querySelectorAll('.pdfpage'), function (el) {
			var n = num(el.getAttribute('data-pagenum'));
			el.lastChild.textContent = String(s.pages.indexOf(s._page(n)) + 1);
			toggle(el, 'pdffound', (s._page(n) || {}).founditems > 0);
		});
	};

	// renders one page into a new canvas of its element
	P._draw = function (el, p) {
		var s = this;
		return s._proxy(p.pagenum).then(function (pg) {
			var vp = pg.getViewport({ scale: s.eff, rotation: (pg.rotate + p.rotation) % 360 });
			var ratio = window.devicePixelRatio || 1, box = el.firstChild;
			var canvas = make('canvas', 'pdfcanvas');
			canvas.width = Math.floor(vp.width * ratio);
			canvas.height = Math.floor(vp.height * ratio);
			canvas.style.width = box.style.width = Math.floor(vp.width) + 'px';
			canvas.style.height = box.style.height = Math.floor(vp.height) + 'px';
			if (el.task) {
				el.task.cancel();
			}
			box.replaceChild(canvas, box.firstChild);
			el.vp = vp;
			s._marks(el);
			el.task = pg.render({ canvasContext: canvas.getContext('2d'), viewport: vp, transform: ratio !== 1 ? [ratio, 0, 0, ratio, 0, 0] : null });
			return el.task.promise.then(function () {
				el.task = null;
			}, function () {
				el.task = null;
			});
		});
	};

	P._dragula = function () {
		var s = this;
		if (s.drake) {
			s.drake.destroy();
			s.drake = null;
		}
		if (!s.dnd || !s.multi || !s.container || typeof window.dragula !== 'function') {
			return;
		}
		s.drake = window.dragula([s.container], {
			direction: 'horizontal',
			moves: function (el) {
				return el.classList.contains('pdfpage');
			}
		});
		s.drake.on('dragend', function () {
			s.dragEndAt = Date.now();
		});
		s.drake.on('drop', function () {
			// the shown pages keep their places in the whole order, in their new sequence
			var dom = Array.prototype.map.call(s.container.querySelectorAll('.pdfpage'), function (el) {
				return s._page(num(el.getAttribute('data-pagenum')));
			});
			var k = 0;
			s.pages = s.pages.map(function (p) {
				return dom.indexOf(p) >= 0 ? dom[k++] : p;
			});
			s._numberPages();
			s._notify('NEW_ORDER');
		});
	};

	/* ---------------- navigation ---------------- */

	P._go = function (box, fn) {
		this._do(function () {
			var seq = this._sequence(), i = seq.indexOf(this.actPage);
			i = Math.min(seq.length - 1, Math.max(0, fn(i < 0 ? 0 : i, seq.length)));
			this.multi = false;
			this.actPage = seq[i];
			this._render(box);
		});
	};

	P.first = function (box) {
		this._go(box, function () { return 0; });
	};

	P.last = function (box) {
		this._go(box, function (i, n) { return n - 1; });
	};

	P.increment = function (box, step) {
		this._go(box, function (i) { return i + num(step); });
	};

	/* ---------------- editing ---------------- */

	P._turn = function (box, deg) {
		this._do(function () {
			var s = this, list = s.pages.filter(function (p) { return p.selected; });
			if (list.length === 0 && !s.multi && s._page(s.actPage)) {
				list = [s._page(s.actPage)];
			}
			if (list.length === 0) {
				return;
			}
			list.forEach(function (p) {
				p.rotation = (p.rotation + deg + 360) % 360;
			});
			return Promise.all(list.map(function (p) { return s._proxy(p.pagenum); })).then(function () {
				list.forEach(function (p) {
					var el = document.getElementById('gd' + s.id + 'pg' + p.pagenum);
					if (el && s.container && s.container.contains(el)) {
						s._draw(el, p);
					}
				});
				s._notify('NEW_ORDER');
			});
		});
	};

	P.turnLeft = function (box) {
		this._turn(box, -90);
	};

	P.turnRight = function (box) {
		this._turn(box, 90);
	};

	// removes the selected pages; the last page is never removed
	P['delete'] = function (box) {
		this._do(function () {
			var rest = this.pages.filter(function (p) { return !p.selected; });
			if (rest.length === this.pages.length || rest.length === 0) {
				return;
			}
			this.pages = rest;
			this._render(box, 'PAGE_DELETED');
		});
	};

	P.unselectAll = function () {
		this._do(function () {
			this.pages.forEach(function (p) {
				p.selected = false;
			});
			if (this.container) {
				Array.prototype.forEach.call(this.container.querySelectorAll('.pdfpage.selected'), function (el) {
					toggle(el, 'selected', false);
				});
			}
			this._notify('SELECT');
		});
	};

	/* ---------------- search ---------------- */

	// text of every page as lower case characters without white space, each mapped to its item
	P._texts = function () {
		var s = this, all = [];
		if (!s.textsReady) {
			s.texts = {};
			for (var n = 1; n <= s.pdf.numPages; n++) {
				all.push(s._text(n));
			}
			s.textsReady = Promise.all(all);
		}
		return s.textsReady;
	};

	P._text = function (n) {
		var s = this;
		return s._proxy(n).then(function (pg) {
			return pg.getTextContent();
		}).then(function (tc) {
			var t = { text: '', map: [], items: [] };
			tc.items.forEach(function (it) {
				if (typeof it.str !== 'string') {
					return;
				}
				var idx = t.items.push(it) - 1;
				for (var i = 0; i < it.str.length; i++) {
					var ch = it.str.charAt(i);
					if (!/\s/.test(ch)) {
						t.text += ch.toLowerCase().charAt(0);
						t.map.push([idx, i]);
					}
				}
			});
			s.texts[n] = t;
		}, function (e) {
			log(e);
			s.texts[n] = { text: '', map: [], items: [] };
		});
	};

	// hits of the terms on page n: list of [start, end) in its text
	P._find = function (n, terms) {
		var t = this.texts[n], rc = [];
		if (!t) {
			return rc;
		}
		terms.forEach(function (term) {
			var i = t.text.indexOf(term);
			while (i >= 0) {
				rc.push([i, i + term.length]);
				i = t.text.indexOf(term, i + term.length);
			}
		});
		return rc;
	};

	// search(text) marks and counts the hits of a search, search(text, 'mark') marks a fragment
	P.search = function (text, kind) {
		var s = this, k = kind === 'mark' ? 'mark' : 'search', terms = parseTerms(text, k === 'mark'), tok = ++s.tok[k];
		s._do(function () {
			return s._texts().then(function () {
				if (tok !== s.tok[k]) {
					return;
				}
				s.terms[k] = terms;
				s.hits[k] = {};
				s.pages.forEach(function (p) {
					s.hits[k][p.pagenum] = s._find(p.pagenum, terms);
					if (k === 'search') {
						p.founditems = s.hits[k][p.pagenum].length;
					}
				});
				s._marksAll();
				if (k === 'mark') {
					s._showMark();
				}
				s._notify('SEARCH');
			});
		});
	};

	// clearSearch([notify[, 'mark']]): 'mark' clears the fragment marks only, else all marks and hits
	P.clearSearch = function (notify, kind) {
		var s = this;
		['mark', 'search'].forEach(function (k) {
			if (k === 'mark' || kind !== 'mark') {
				s.tok[k]++;
				s.terms[k] = [];
				s.hits[k] = {};
			}
		});
		if (kind !== 'mark') {
			s.pages.forEach(function (p) {
				p.founditems = 0;
			});
		}
		s._marksAll();
		if (notify !== false) {
			s._do(function () {
				this._notify('SEARCH');
			});
		}
	};

	P._marksAll = function () {
		var s = this;
		if (s.container) {
			Array.prototype.forEach.call(s.container.querySelectorAll('.pdfpage'), function (el) {
				s._marks(el);
			});
			s._numberPages();
		}
	};

	// draws the hit boxes of a rendered page (viewport el.vp)
	P._marks = function (el) {
		var s = this, n = num(el.getAttribute('data-pagenum')), t = s.texts && s.texts[n], box = el.firstChild;
		var layer = box.querySelector('.pdfmarks') || make('div', 'pdfmarks', box);
		layer.innerHTML = '';
		if (!t || !el.vp) {
			return;
		}
		['search', 'mark'].forEach(function (k) {
			(s.hits[k][n] || []).forEach(function (hit) {
				var parts = {};
				for (var i = hit[0]; i < hit[1]; i++) {
					var m = t.map[i], q = parts[m[0]];
					parts[m[0]] = q ? [Math.min(q[0], m[1]), Math.max(q[1], m[1] + 1)] : [m[1], m[1] + 1];
				}
				Object.keys(parts).forEach(function (idx) {
					var r = rect(el.vp, t.items[idx], parts[idx][0], parts[idx][1]), d = make('div', k === 'mark' ? 'pdfmark' : 'pdfhit', layer);
					d.style.left = r[0] + 'px';
					d.style.top = r[1] + 'px';
					d.style.width = r[2] + 'px';
					d.style.height = r[3] + 'px';
				});
			});
		});
	};

	// box [left, top, width, height] in the viewport of the characters from..to of a text item
	function rect(vp, it, from, to) {
		var t = it.transform, len = it.str.length || 1, ux = t[0], uy = t[1], l = Math.sqrt(ux * ux + uy * uy) || 1;
		var h = it.height || Math.sqrt(t[2] * t[2] + t[3] * t[3]), w = it.width || 0;
		ux /= l;
		uy /= l;
		var pts = [];
		[from / len, to / len].forEach(function (f) {
			[-0.2, 1].forEach(function (up) {
				pts.push(vp.convertToViewportPoint(t[4] + ux * w * f - uy * h * up, t[5] + uy * w * f + ux * h * up));
			});
		});
		var xs = pts.map(function (p) { return p[0]; }), ys = pts.map(function (p) { return p[1]; });
		var x = Math.min.apply(null, xs), y = Math.min.apply(null, ys);
		return [Math.floor(x), Math.floor(y), Math.ceil(Math.max.apply(null, xs) - x), Math.ceil(Math.max.apply(null, ys) - y)];
	}

	// brings the first page with a fragment mark into view
	P._showMark = function () {
		var s = this, first = null;
		s.pages.forEach(function (p) {
			if (first === null && (s.hits.mark[p.pagenum] || []).length > 0) {
				first = p.pagenum;
			}
		});
		if (first === null) {
			return;
		}
		if (!s.multi && s.actPage !== first) {
			s.actPage = first;
			s._render();
		} else {
			var el = document.getElementById('gd' + s.id + 'pg' + first);
			if (el && el.scrollIntoView) {
				el.scrollIntoView({ block: 'nearest' });
			}
		}
	};

	window.PdfDocument = PdfDocument;
})(window, document);
